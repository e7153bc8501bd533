package com.dalrator.sdk.tools;

/**
 * Manager for SQLite databases shipped in the app's assets. The address form
 * (SuyunAddressInfoActivity) keeps a field of this type but calls nothing on it, so the class has
 * no members yet.
 */
public class AssetsDatabaseManager {
}
