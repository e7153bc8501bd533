/*
 * Callback contract for receiving a freshly loaded list of any item type.
 */
package com.dalrator.sdk.ui.stage.protocole;

import java.util.List;

public interface GetNewDataInterface {

	public void afterGetNewData(List<?> tempDatas);

}
