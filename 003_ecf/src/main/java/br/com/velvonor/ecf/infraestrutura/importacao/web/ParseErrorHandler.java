/*
 * Logs each JAXB validation event together with its column and lets unmarshalling carry on.
 */
package br.com.velvonor.ecf.infraestrutura.importacao.web;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;

import org.apache.log4j.Logger;

public class ParseErrorHandler implements ValidationEventHandler {

    private Logger logger = Logger.getLogger(this.getClass());
    private static ParseErrorHandler instance;

    private ParseErrorHandler() {}

    /**
	 * @see javax.xml.bind.ValidationEventHandler#handleEvent(javax.xml.bind.ValidationEvent)
	 */
    @Override
    public boolean handleEvent(final ValidationEvent event) {

        logger.info(new StringBuilder("Erro ao ler o arquivo XML. Mensagem: \"").append(event.getMessage())
                .append("\" at column ").append(event.getLocator().getColumnNumber()).toString());

        // Returning true tells JAXB to continue after the event instead of aborting.
        return true;
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static ParseErrorHandler getInstance() {

        if (instance == null) {
            instance = new ParseErrorHandler();
        }

        return instance;
    }

}
