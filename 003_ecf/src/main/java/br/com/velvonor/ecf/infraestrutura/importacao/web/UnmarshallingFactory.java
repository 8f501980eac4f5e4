/*
 * Converts an XML string into an object of a requested JAXB class. unmarshall first parses the
 * text into a DOM with one shared DocumentBuilder, then binds it with an Unmarshaller kept per
 * target class. Both are created on first use and reused afterwards. Every cached unmarshaller
 * reports to ParseErrorHandler, so validation events are logged and do not stop the binding.
 */
package br.com.velvonor.ecf.infraestrutura.importacao.web;

import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

@SuppressWarnings("restriction")
public class UnmarshallingFactory {

    private static DocumentBuilder docBuilder;
    /**
     * Keyed by target class; each entry is created once and kept for the life of the class.
     */
    private static Map<Class<?>, Unmarshaller> unmarshallers = Maps.newHashMap();

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private UnmarshallingFactory() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The string is encoded with the given charset before parsing; an unknown charset name makes
     * getBytes throw UnsupportedEncodingException, which is an IOException.
     */
    public static <Y> Y unmarshall(final Class<Y> clazz, final String charset, final String conteudoXML)
            throws SAXException, IOException, ParserConfigurationException, JAXBException {

        // Primeiro cria um parser para ler o arquivo
        final Document document = getDocumentBuilder().parse(new ByteArrayInputStream(conteudoXML.getBytes(charset)));

        // Agora tenta reaproveitar um unmarshaller já utilizado ou cria um
        // se necessário
        Unmarshaller unmarshaller = unmarshallers.get(clazz);

        if (unmarshaller == null) {
            unmarshaller = JAXBContext.newInstance(clazz).createUnmarshaller();

            // Define o manipulador genérico de erros
            unmarshaller.setEventHandler(ParseErrorHandler.getInstance());

            // Armazena o unmarshaller para futuros usos
            unmarshallers.put(clazz, unmarshaller);
        }

        // unmarshal(Node, Class) returns a JAXBElement whose value is the bound object, so a root
        // element without an XmlRootElement annotation can still be read as clazz.
        return unmarshaller.unmarshal(document, clazz).getValue();
    }

    private static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {

        // Built on first use, then the same parser is returned on every later call.
        if (docBuilder == null) {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            builderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // Nao resolve entidades nem DTDs externos
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // External general and parameter entities and external DTDs are not loaded, and entity
            // references stay unexpanded.
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            builderFactory.setExpandEntityReferences(false);
            // Turn on namespace awareness
            builderFactory.setNamespaceAware(true);

            docBuilder = builderFactory.newDocumentBuilder();
        }

        return docBuilder;
    }

}
