package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.helpers;

import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XMLHelper {

    /**
     * Classe com utilitário para XML.
     */
    private XMLHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Converte um node DOM em uma string.
     *
     * @param noh Nó do xml que deve ser convertido para string.
     * @return String que representa o XML do nó.
     * @throws TransformerException Caso ocorra algum erro na conversão.
     */
    public static String nodeToString(Node noh) throws TransformerException {

        TransformerFactory tf = TransformerFactory.newInstance();
        // Secure processing limits what the transformer may load while serializing.
        tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);

        Transformer transformer = tf.newTransformer();
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        // No output properties are set, so the default transformer settings decide the declaration
        // and indentation.
        transformer.transform(new DOMSource(noh), result);
        return writer.toString();
    }

    /**
     * Transforma um objeto JAXB em um document do DOM.
     *
     * @param objJaxb documento que sera transformado
     * @return document dom que sera retornado
     * @throws SAXException                 Caso ocorra algum erro na criação do parse.
     * @throws IOException                  Caso ocorra algum erro de IO.
     * @throws ParserConfigurationException Caso seja configurado de forma errada o parse.
     * @throws JAXBException                Caso ocorra algum problema com o JAXB.
     */
    public static Document documentFactory(Object objJaxb) throws SAXException, IOException, ParserConfigurationException, JAXBException {
        // A new context is built for each call from the runtime class, so the object must be a
        // JAXB-annotated type.
        JAXBContext jaxbContext = JAXBContext.newInstance(objJaxb.getClass());
        Marshaller marshaller = jaxbContext.createMarshaller();
        StringWriter sw = new StringWriter();
        marshaller.marshal(objJaxb, sw);

        DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
        documentFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // Not namespace aware, so tags are handled by their prefixed names as written.
        documentFactory.setNamespaceAware(false);
        // Coalescing merges CDATA into the adjacent text nodes.
        documentFactory.setCoalescing(true);
        DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
        // The marshalled string is turned back into bytes for the parser, which reads them as XML.
        return documentBuilder.parse(new ByteArrayInputStream(new String(sw.toString().getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8)));
    }

    public static List<String> getTagValues(String xmlAssinado, String tagConteudo) {
        return getTagValues(xmlAssinado, tagConteudo, null);
    }

    /**
     * Retorna lista de strings com o conteúdo das tags que são passadas no parâmetro da assinatura.
     *
     * @param xmlAssinado  conteúdo do xml que será pesquisado pelas tags.
     * @param tagConteudo  tag que terá o conteudo retornado.
     * @param nameSpaceTag namespace da tag
     * @return lista de strings com o conteúdo das tags procuradas
     */
    public static List<String> getTagValues(String xmlAssinado, String tagConteudo, String nameSpaceTag) {
        Pattern pattern;

        if (StringUtils.isEmpty(nameSpaceTag)) {
            // Tag names go into the regex unquoted, so any regex characters in them act as pattern
            // syntax.
            pattern = Pattern.compile("<" + tagConteudo + ">(.+?)</" + tagConteudo + ">");
        } else {
            // The namespace text must match the opening tag exactly, including a single space
            // before it.
            pattern = Pattern.compile("<" + tagConteudo + " " + nameSpaceTag + ">(.+?)</" + tagConteudo + ">");
        }

        List<String> tagsValuesEncontradas = Lists.newArrayList();
        Matcher matcher = pattern.matcher(xmlAssinado);
        // "." does not match line breaks, so only values on a single line are found; the lazy
        // group stops at the first closing tag.
        while (matcher.find()) {
            tagsValuesEncontradas.add(matcher.group(1));
        }
        return tagsValuesEncontradas;
    }


    /**
     * Lê as tags conforme a hierarquia: junta o conteúdo das tags que contêm a tag pesquisada e procura a tag nesse conteúdo.
     *
     * @param xml           xml para fazer a pesquisa
     * @param tagConteudo   tag que terá o conteudo retornado
     * @param recursiveNome tag que contém a tag pesquisada
     * @return tagsValuesEncontradas com o conteudo pesquisado com a recursividade
     */
    public static List<String> getTagValuesRecursive(String xml, String tagConteudo, String recursiveNome) {
        // With a container name the container contents are collected first; without it the target
        // tag itself is searched.
        Pattern pattern = Pattern.compile("<" + (recursiveNome != null ? recursiveNome : tagConteudo) + ">(.+?)</" + (recursiveNome != null ? recursiveNome : tagConteudo) + ">");

        List<String> tagsValuesEncontradas = Lists.newArrayList();
        Matcher matcher = pattern.matcher(xml);
        while (matcher.find()) {
            if (recursiveNome != null) {
                // All container contents are joined into one string at index 0, in document order,
                // e.g. "<a>1</a><a>2</a>" gives "12".
                tagsValuesEncontradas.add(0, (tagsValuesEncontradas.isEmpty() ? "" : tagsValuesEncontradas.get(0)) + matcher.group(1));
            } else {
                tagsValuesEncontradas.add(matcher.group(1));
            }
        }
        if (recursiveNome != null) {
            // A second pass without a container runs over the joined text, so recursion is one
            // level deep; no container gives an empty list.
            return getTagValuesRecursive(tagsValuesEncontradas.isEmpty() ? "" : tagsValuesEncontradas.get(0), tagConteudo, null);
        } else {
            return tagsValuesEncontradas;
        }
    }

    /**
     * Retorna lista de strings com o conteúdo das tags que são passadas no parâmetro da assinatura.
     *
     * @param xmlAssinado conteúdo do xml que será pesquisado pelas tags.
     * @param tagReferenci tag referencia onde fica hierarquicamente a tag.
     * @param tagConteudo tag que terá o conteudo retornado.
     * @return lista de strings com o conteúdo das tags procuradas
     */
    public static List<String> getTagValuesWithReference(String xmlAssinado, String tagReferenci, String tagConteudo) {
        // The content tag must directly follow the reference tag, with nothing between them once
        // whitespace is removed.
        Pattern pattern = Pattern.compile("<" + tagReferenci + "><" + tagConteudo + ">(.+?)</" + tagConteudo + ">");

        // All whitespace is removed, including inside values, so "A B" is returned as "AB".
        xmlAssinado = xmlAssinado.replaceAll("\\s","");

        List<String> tagsValuesEncontradas = Lists.newArrayList();
        Matcher matcher = pattern.matcher(xmlAssinado);
        while (matcher.find()) {
            tagsValuesEncontradas.add(matcher.group(1));
        }

        return tagsValuesEncontradas;
    }
}
