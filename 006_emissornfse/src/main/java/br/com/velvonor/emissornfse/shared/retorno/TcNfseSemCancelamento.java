package br.com.velvonor.emissornfse.shared.retorno;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Fields marshal in the propOrder sequence; the first three are required and the rest optional.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcNfseSemCancelamento", propOrder = { "nrNfs", "cdAutenticacao", "dtEmissaoNfs", "nrRps", "nrEmissorRps", "dtEmissaoRps", "dsLink" })
public class TcNfseSemCancelamento {

    // BigInteger avoids overflow for large note numbers; required, but unmarshalling leaves it
    // null if absent.
    @XmlElement(required = true)
    protected BigInteger nrNfs;
    // Required string; kept as text so leading zeros or letters survive.
    @XmlElement(required = true)
    protected String cdAutenticacao;
    // Mapped to xs:dateTime, so the calendar keeps any time zone offset sent in the XML.
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar dtEmissaoNfs;
    // Optional; null when the response omits the RPS number.
    protected BigInteger nrRps;
    // Optional; null when absent in the response.
    protected BigInteger nrEmissorRps;
    // Optional dateTime; null when the element is missing.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar dtEmissaoRps;
    // Optional; null when the response carries no link.
    protected String dsLink;

    /**
     * Gets the value of the nrNfs property.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getNrNfs() {
        return nrNfs;
    }

    /**
     * Sets the value of the nrNfs property.
     *
     * @param value allowed object is {@link BigInteger }
     *
     */
    public void setNrNfs(BigInteger value) {
        this.nrNfs = value;
    }

    /**
     * Gets the value of the cdAutenticacao property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCdAutenticacao() {
        return cdAutenticacao;
    }

    /**
     * Sets the value of the cdAutenticacao property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCdAutenticacao(String value) {
        this.cdAutenticacao = value;
    }

    /**
     * Gets the value of the dtEmissaoNfs property.
     *
     * @return possible object is {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getDtEmissaoNfs() {
        return dtEmissaoNfs;
    }

    /**
     * Sets the value of the dtEmissaoNfs property.
     *
     * @param value allowed object is {@link XMLGregorianCalendar }
     *
     */
    public void setDtEmissaoNfs(XMLGregorianCalendar value) {
        this.dtEmissaoNfs = value;
    }

    /**
     * Gets the value of the nrRps property.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getNrRps() {
        return nrRps;
    }

    /**
     * Sets the value of the nrRps property.
     *
     * @param value allowed object is {@link BigInteger }
     *
     */
    public void setNrRps(BigInteger value) {
        this.nrRps = value;
    }

    /**
     * Gets the value of the nrEmissorRps property.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getNrEmissorRps() {
        return nrEmissorRps;
    }

    /**
     * Sets the value of the nrEmissorRps property.
     *
     * @param value allowed object is {@link BigInteger }
     *
     */
    public void setNrEmissorRps(BigInteger value) {
        this.nrEmissorRps = value;
    }

    /**
     * Gets the value of the dtEmissaoRps property.
     *
     * @return possible object is {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getDtEmissaoRps() {
        return dtEmissaoRps;
    }

    /**
     * Sets the value of the dtEmissaoRps property.
     *
     * @param value allowed object is {@link XMLGregorianCalendar }
     *
     */
    public void setDtEmissaoRps(XMLGregorianCalendar value) {
        this.dtEmissaoRps = value;
    }

    /**
     * Gets the value of the dsLink property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDsLink() {
        return dsLink;
    }

    /**
     * Sets the value of the dsLink property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setDsLink(String value) {
        this.dsLink = value;
    }

}
