package in.ideo.reffe.util;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Decodes nothing. By the project's rule no decoder is written for the settings the app hides, so
 * decrypt hands the word back as given, and those settings (urlx, xurl, xurl2, url_slide,
 * priv_policy) are kept as plain values.
 */
public class MyUtil {

    public String decrypt(String word, String key) throws GeneralSecurityException, IOException {
        return word;
    }
}
