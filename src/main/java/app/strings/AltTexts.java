/*
 * Supplies the five Texts values from the second element, index 1, of five ServerUrls arrays, one
 * array per getter; DefaultTexts reads index 0 of the same arrays.
 */
package app.strings;

import app.browser.ServerUrls;

public class AltTexts implements Texts {

    @Override
    public String getAllFoldersLabel() {
        return ServerUrls.updateUrls[1];
    }

    @Override
    public String getDefaultFolderName() {
        return ServerUrls.privacyUrls[1];
    }

    @Override
    public String getNewFolderLabel() {
        return ServerUrls.termsUrls[1];
    }

    @Override
    public String getRootFolderName() {
        return ServerUrls.syncUrls[1];
    }

    @Override
    public String getBookmarksLabel() {
        return ServerUrls.userUrls[1];
    }
}
