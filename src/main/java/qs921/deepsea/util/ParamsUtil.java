package qs921.deepsea.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the one signed parameter string a request carries (form param "param"), in the format
 * RegisterPresenter writes by hand: every value URL-encoded (UTF-8), the values joined with ","
 * in the order given, then "," and the lower-case MD5 of that joined text followed by the sign
 * key. For example a,b gives "a,b," + getMD5("a,b" + SIGN_KEY).
 */
public class ParamsUtil {

    /**
     * The key RegisterPresenter signs with.
     */
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * The arrays' values in order; a null array is skipped. The register, login, bind-phone,
     * password-change and certification calls pass true, the others false. With true the signed
     * string is sent Base64-encoded (no wrap), with false as it is. The server tells them apart by
     * the comma, which Base64 never holds.
     */
    public static String getRegisterAndLoginParams(String[] first, String[] second, String[] third, boolean base64) {
        return build(base64, first, second, third);
    }

    /**
     * Like getRegisterAndLoginParams, with the register token as the last value.
     */
    public static String getPhoneRegistParams(String[] account, String[] device, String token, boolean base64) {
        return build(base64, account, device, new String[]{token});
    }

    /**
     * The values signed and sent as they are.
     */
    public static String getDecodeParams(String[] values) {
        return build(false, values);
    }

    private static String build(boolean base64, String[]... groups) {
        StringBuilder joined = new StringBuilder();
        boolean first = true;
        for (String[] group : groups) {
            if (group == null) {
                continue;
            }
            for (String value : group) {
                if (!first) {
                    joined.append(',');
                }
                joined.append(encode(value));
                first = false;
            }
        }
        String signed = joined + "," + Md5Util.getMD5(joined + SIGN_KEY);
        if (base64) {
            try {
                return Base64.encodeToString(signed.getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return signed;
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
