package br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007;

import java.math.BigInteger;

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
 *         &lt;element name="tpAmb" type="{http://www.w3.org/2001/XMLSchema}positiveInteger"/>
 *         &lt;element name="verSoft" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="cUF" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="xServ" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
    "verSoft",
    "cuf",
    "xServ",
    "nSeg",
    "dhEnvio",
    "nserieSAT"
})
@XmlRootElement(name = "consAtualiza")
public class ConsAtualiza {

    // tpAmb is a BigInteger, so text that is not a valid integer in parsed input does not become a
    // value here; the field is left null or an error is reported, depending on the unmarshaller
    // settings.
    @XmlElement(required = true)
    protected BigInteger tpAmb;
    // verSoft comes second in the sequence, between tpAmb and cUF, and its position in propOrder
    // must stay in step with the schema.
    @XmlElement(required = true)
    protected String verSoft;
    @XmlElement(name = "cUF", required = true)
    protected String cuf;
    // xServ uses the field name directly as the element name; the getter getXServ has no bearing
    // on the XML.
    @XmlElement(required = true)
    protected String xServ;
    @XmlElement(required = true)
    protected String nSeg;
    @XmlElement(required = true)
    protected String dhEnvio;
    @XmlElement(required = true)
    protected String nserieSAT;
    // versao is the required root attribute of consAtualiza and is omitted when null.
    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    /**
     * Obtém o valor da propriedade tpAmb.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getTpAmb() {
        // Returns the BigInteger as parsed; callers comparing it need equals or compareTo, not ==.
        return tpAmb;
    }

    /**
     * Define o valor da propriedade tpAmb.
     *
     * @param value allowed object is {@link BigInteger }
     *
     */
    public void setTpAmb(BigInteger value) {
        // No range check is made, even though the schema type is positiveInteger.
        this.tpAmb = value;
    }

    /**
     * Obtém o valor da propriedade verSoft.
     *
     * @return possible object is {@link String }
     *
     */
    public String getVerSoft() {
        return verSoft;
    }

    /**
     * Define o valor da propriedade verSoft.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setVerSoft(String value) {
        this.verSoft = value;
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
     * Obtém o valor da propriedade xServ.
     *
     * @return possible object is {@link String }
     *
     */
    public String getXServ() {
        return xServ;
    }

    /**
     * Define o valor da propriedade xServ.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setXServ(String value) {
        this.xServ = value;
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
