/*
 * Decides whether a Confluence content object may have its body rewritten, and creates the
 * ConversionContext used to process that object's content.
 */
package eps.focuspro.fix.helper;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.BodyType;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.mail.notification.ConversionContextCreator;
import com.atlassian.confluence.pages.Page;

public class CeoConverter {

    /**
     * One creator per instance, reused for every call.
     */
    private final ConversionContextCreator conversionContextCreator = new ConversionContextCreator();

    public boolean isUpdatetable(ContentEntityObject ceo) {
        // Only persisted, non-draft Page objects with an XHTML body pass. Other content types
        // are rejected.
        return ceo instanceof Page && ceo.getBodyContent().getBodyType().toInt() == BodyType.XHTML.toInt() && !ceo.isDraft() && ceo.isPersistent();
    }

    public ConversionContext getConversionContext(ContentEntityObject ceo){
        // A fresh context is built for each content object, so a context belongs to the page it
        // was created for.
        return conversionContextCreator.createConversionContext(ceo);
    }

}
