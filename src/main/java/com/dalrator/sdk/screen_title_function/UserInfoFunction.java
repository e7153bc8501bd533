/*
 * Title-bar entry whose image and label open screen 25 with no item or parent id and the current
 * SpotLiveEngine.userInfo.
 */
package com.dalrator.sdk.screen_title_function;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoFunction extends DalratorFunction {

    public UserInfoFunction(Context context, String functionName, int image) {
        super(context,functionName,image);
    }

    @Override
    public void setOnClickListener(Long itemId2, Long parentId) {
        super.setOnClickListener(itemId2, parentId);
        functionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fifth argument is 1 when SpotLiveEngine.SecretKey equals a fixed string, and
                // 0 otherwise.
                MousekeTools.displayNextUi(null, null, 25,"",SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER")?1l:0l,SpotLiveEngine.userInfo,context);

            }
        });
        functionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label always passes 0 here, so the two views can differ in that argument.
                MousekeTools.displayNextUi(null, null, 25,"",0l,SpotLiveEngine.userInfo,context);
            }
        });
    }
}
