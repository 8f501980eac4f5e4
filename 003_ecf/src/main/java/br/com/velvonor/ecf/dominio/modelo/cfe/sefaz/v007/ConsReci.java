package br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java de anonymous complex type.
 *
 * <p>
 * O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro
 * desta classe.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="tpAmb" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="nRec" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="cUF" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="nSeg" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="dhEnvio" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="nserieSAT" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *       &lt;attribute name="versao" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "tpAmb",
    "nRec",
    "cuf",
    "nSeg",
    "dhEnvio",
    "nserieSAT"
})
@XmlRootElement(name = "consReci")
public class ConsReci {

    // Each required element here is a String, so no format check is made on tpAmb, nRec or the
    // date text in dhEnvio.
    @XmlElement(required = true)
    protected String tpAmb;
    // nRec comes second in the sequence, before cUF, and its position in propOrder must match that
    // order.
    @XmlElement(required = true)
    protected String nRec;
    @XmlElement(name = "cUF", required = true)
    protected String cuf;
    @XmlElement(required = true)
    protected String nSeg;
    @XmlElement(required = true)
    protected String dhEnvio;
    @XmlElement(required = true)
    protected String nserieSAT;
    // versao is required by the schema but only written when non-null.
    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    /**
     * Obtém o valor da propriedade tpAmb.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTpAmb() {
        return tpAmb;
    }

    /**
     * Define o valor da propriedade tpAmb.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setTpAmb(String value) {
        this.tpAmb = value;
    }

    /**
     * Obtém o valor da propriedade nRec.
     *
     * @return possible object is {@link String }
     *
     */
    public String getNRec() {
        // Returns null when nRec was never set or was absent from parsed input.
        return nRec;
    }

    /**
     * Define o valor da propriedade nRec.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setNRec(String value) {
        this.nRec = value;
    }

    /**
     * Obtém o valor da propriedade cuf.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCUF() {
        return cuf;
    }

    /**
     * Define o valor da propriedade cuf.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCUF(String value) {
        this.cuf = value;
    }

    /**
     * Obtém o valor da propriedade nSeg.
     *
     * @return possible object is {@link String }
     *
     */
    public String getNSeg() {
        return nSeg;
    }

    /**
     * Define o valor da propriedade nSeg.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setNSeg(String value) {
        this.nSeg = value;
    }

    /**
     * Obtém o valor da propriedade dhEnvio.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDhEnvio() {
        return dhEnvio;
    }

    /**
     * Define o valor da propriedade dhEnvio.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setDhEnvio(String value) {
        this.dhEnvio = value;
    }

    /**
     * Obtém o valor da propriedade nserieSAT.
     *
     * @return possible object is {@link String }
     *
     */
    public String getNserieSAT() {
        return nserieSAT;
    }

    /**
     * Define o valor da propriedade nserieSAT.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setNserieSAT(String value) {
        this.nserieSAT = value;
    }

    /**
     * Obtém o valor da propriedade versao.
     *
     * @return possible object is {@link String }
     *
     */
    public String getVersao() {
        return versao;
    }

    /**
     * Define o valor da propriedade versao.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setVersao(String value) {
        this.versao = value;
    }

}
