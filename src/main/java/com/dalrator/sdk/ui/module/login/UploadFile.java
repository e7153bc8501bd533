/*
 * Pairs a multipart form field name with a local file path. getUploadFiles wraps a list of paths,
 * naming the field "images" for one path and "images[]" for several, and returns null for null or
 * empty input.
 */
package com.dalrator.sdk.ui.module.login;

import java.util.ArrayList;
import java.util.List;

public class UploadFile {

    public String fileName;
    public String filePath;

    public static List<UploadFile> getUploadFiles(
            List<String> uploadeFilePaths) {
        List<UploadFile> uploadFiles=null;
        if (uploadeFilePaths != null && uploadeFilePaths.size() != 0) {
             uploadFiles = new ArrayList<UploadFile>();
            int size = uploadeFilePaths.size();
            String name = size == 1 ? "images" : "images[]";
            UploadFile uploadFile;
            for (int i = 0; i < size; i++) {
                uploadFile = new UploadFile();
                uploadFile.fileName = name;
                uploadFile.filePath = uploadeFilePaths.get(i);
                uploadFiles.add(uploadFile);
            }
        }
        return uploadFiles;

    }

}
