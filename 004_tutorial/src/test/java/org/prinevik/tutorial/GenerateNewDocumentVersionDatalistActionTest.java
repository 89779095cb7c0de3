/*
 * Checks GenerateNewDocumentVersionDatalistAction through its properties alone, with no database
 * or host. The link getters return what was set, and hrefColumn depends on recordIdColumn.
 */
package org.prinevik.tutorial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class GenerateNewDocumentVersionDatalistActionTest {

    @Test
    void showsTheConfiguredLinkAndReturnsNoResult() {
        GenerateNewDocumentVersionDatalistAction action = new GenerateNewDocumentVersionDatalistAction();
        action.setProperty("label", "New Version");
        action.setProperty("href", "/web/userview/app/doc/newVersion");
        action.setProperty("hrefParam", "recordId");
        action.setProperty("confirmation", "Create a new version?");

        assertEquals("New Version", action.getLinkLabel());
        assertEquals("/web/userview/app/doc/newVersion", action.getHref());
        assertEquals("recordId", action.getHrefParam());
        // target is post even though no property sets it.
        assertEquals("post", action.getTarget());
        assertEquals("Create a new version?", action.getConfirmation());
        // Running the action, even on a null datalist, gives no result.
        assertNull(action.executeAction(null, new String[] {"1"}));
    }

    @Test
    void hrefColumnIsTheRecordIdColumnUnlessThatIsEmptyOrId() {
        GenerateNewDocumentVersionDatalistAction action = new GenerateNewDocumentVersionDatalistAction();
        action.setProperty("hrefColumn", "documentId");

        assertEquals("documentId", action.getHrefColumn());
        // An uppercase ID counts like id, so documentId is kept. Any other name, such as parentId,
        // replaces it.
        action.setProperty("recordIdColumn", "ID");
        assertEquals("documentId", action.getHrefColumn());
        action.setProperty("recordIdColumn", "parentId");
        assertEquals("parentId", action.getHrefColumn());
    }
}
