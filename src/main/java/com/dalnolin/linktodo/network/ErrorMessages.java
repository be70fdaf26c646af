/*
 * Turns a server error into text for the user. It takes the Message field of a JSON error body, or
 * the whole body when that field is empty, and maps a fixed set of error codes to string
 * resources, falling back to a generic unknown-error string for anything else. Callers pass either
 * a raw error body or a bare code already read from one.
 */
package com.dalnolin.linktodo.network;

import android.content.Context;

import com.dalnolin.linktodo.R;
import com.dalnolin.sdk.json.JsonUtils;
import com.dalnolin.sdk.util.StringUtils;

public class ErrorMessages {
    public static String get(Context context, String errBody) {
        String msg = "";

        if(StringUtils.isNotEmpty(errBody)){
            msg = JsonUtils.read(errBody, "Message");
            // Example: for {"Message":"key_expired"} the code is key_expired, which becomes
            // error_key_expired. When JsonUtils.read returns an empty value, as it may for a plain
            // exception message, the whole text is matched and normally lands in the default case.
            msg = (StringUtils.isNotEmpty(msg)) ? msg : errBody;

            // Without a Context no resource can be looked up, so the extracted code or the raw
            // body is returned untranslated.
            if(context != null){
                switch (msg) {
                    case "invalid_param":
                        msg = context.getString(R.string.error_invalid_param);
                        break;
                    case "key_expired":
                        msg = context.getString(R.string.error_key_expired);
                        break;
                    case "invalid_purchase":
                        msg = context.getString(R.string.error_invalid_purchase);
                        break;
                    case "invalid_data":
                        msg = context.getString(R.string.error_invalid_data);
                        break;
                    case "exist_data":
                        msg = context.getString(R.string.error_exist_data);
                        break;
                    case "invalid_customer":
                        msg = context.getString(R.string.error_invalid_customer);
                        break;
                    case "login_failed":
                        msg = context.getString(R.string.error_login_failed);
                        break;
                    case "transfer_expired":
                        msg = context.getString(R.string.error_transfer_expired);
                        break;
                    case "save_fail_purchase":
                        msg = context.getString(R.string.error_save_fail_purchase);
                        break;
                    case "invalid_tag":
                        msg = context.getString(R.string.error_invalid_tag);
                        break;
                    case "tag_expired":
                        msg = context.getString(R.string.error_tag_expired);
                        break;
                    case "exist_tag":
                        msg = context.getString(R.string.error_exist_tag);
                        break;
                    case "private_tag":
                        msg = context.getString(R.string.error_private_tag);
                        break;
                    // Any unrecognized text becomes the generic unknown-error message, including
                    // text that was already translated.
                    default:
                        msg = context.getString(R.string.error_unkown);
                        break;
                }
            }
        }

        return msg;
    }
}
