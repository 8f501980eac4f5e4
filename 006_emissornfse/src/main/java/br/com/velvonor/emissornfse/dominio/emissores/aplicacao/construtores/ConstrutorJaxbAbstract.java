/*
 * Static helpers shared by builder subclasses turn dates and numbers into XML or text forms and
 * build plain-text tag lines. criarCampo writes tag, separator, normalized value and a newline,
 * while criarTag writes the tag alone followed by a newline. Value normalization and BigInteger
 * parsing are handed to FormatterHelper, and the only shared state is the logger.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.construtores;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.ITagTecnoSpeed;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagPadraoEnum;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Base para os construtores: formata datas e valores e monta os campos e tags
 * no formato TecnoSpeed.
 */
abstract public class ConstrutorJaxbAbstract {

    private static Logger logger = Logger.getLogger(ConstrutorJaxbAbstract.class);


    /**
     * Returns null both for a null date and when the DatatypeFactory cannot be created; that
     * failure is only logged, not rethrown.
     */
    public static XMLGregorianCalendar formatarDataUTC(Date data) {

        if (data == null) {
            return null;
        }

        logger.debug("Formatando data [" + data + "] to XMLGregorianCalendar");

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(data);

        XMLGregorianCalendar xmlCalendar = null;
        try {
            xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
            // Clearing milliseconds and timezone leaves date and time to the second with no
            // fraction and no offset, though the fields were filled using the JVM default time
            // zone.
            xmlCalendar.setMillisecond(DatatypeConstants.FIELD_UNDEFINED);
            xmlCalendar.setTimezone(DatatypeConstants.FIELD_UNDEFINED);

            return xmlCalendar;
        } catch (DatatypeConfigurationException ex) {
            logger.error("Deu erro na formatação da data: " + ex.getMessage());
        }

        return null;
    }

    public BigInteger formatarBigInteger(String string) {

        logger.debug("Formatando String [" + string + "] to BigInteger");

        return FormatterHelper.formatarBigInteger(string);
    }

    /**
     * Symbol, grouping and decimal mark come from the default locale's currency format, so output
     * differs between JVMs with different locales.
     */
    public static String getDecimalFormat(BigDecimal valor) {

        return NumberFormat.getCurrencyInstance().format(valor);
    }

    public static String normalizarString(String string) {

        logger.debug("Normalizando String [" + string + "] ");

        return FormatterHelper.normalizarString(string);
    }

    private static String normalizarStringDefaultEmpty(String string) {

        logger.debug("Normalizando String [" + string + "] ");

        // Null and empty input both give an empty string, so a missing value still produces a line
        // with tag and separator but no value.
        if (string == null || StringUtils.isEmpty(string)) {

            return "";
        }
        return FormatterHelper.normalizarString(string);
    }


    public static String formatarData(Date data) {

        // A new SimpleDateFormat is made on each call, so no formatter instance is shared between
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd").format(data);
    }
    public static String criarCampo(ITagTecnoSpeed campo, String valor) {
        return campo.getTag() + TagPadraoEnum.SEPARADOR_IGUAL.getTag() + normalizarStringDefaultEmpty(valor) + "\n";
    }

    public static String criarCampo(ITagTecnoSpeed campo, BigDecimal valor) {
        // A null amount stays null and ends up as an empty value; otherwise BigDecimal.toString is
        // used, which can give exponent notation such as 1E+3 for a negative scale.
        return criarCampo(campo, valor == null ? null : String.valueOf(valor));
    }

    public static String criarTag(ITagTecnoSpeed campo) {
        return campo.getTag() + "\n";
    }
}
