package br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v008;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "tpAmb",
    "cuf",
    "cnpj",
    "nSeg",
    "dhEnvio",
    "nserieSAT"
})
@XmlRootElement(name = "consAtiva")
public class ConsAtiva {

    // tpAmb is a BigInteger here, as in EnvLog and ConfReset. Text that is not an integer cannot
    // be read into it.
    @XmlElement(required = true)
    protected BigInteger tpAmb;
    @XmlElement(name = "cUF", required = true)
    protected String cuf;
    // The XML element is named "CNPJ" in uppercase, and its getter and setter use that spelling
    // too.
    @XmlElement(name = "CNPJ", required = true)
    protected String cnpj;
    @XmlElement(required = true)
    protected String nSeg;
    @XmlElement(required = true)
    protected String dhEnvio;
    @XmlElement(required = true)
    protected String nserieSAT;
    // This is the versao attribute of consAtiva, kept out of propOrder. A null value omits it.
    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    /**
     * Obtém o valor da propriedade tpAmb.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getTpAmb() {
        // This returns null if tpAmb was never set or could not be parsed.
        return tpAmb;
    }

    /**
     * Define o valor da propriedade tpAmb.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setTpAmb(BigInteger value) {
        this.tpAmb = value;
    }

    /**
     * Obtém o valor da propriedade cuf.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCUF() {
        return cuf;
    }

    /**
     * Define o valor da propriedade cuf.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCUF(String value) {
        this.cuf = value;
    }

    /**
     * Obtém o valor da propriedade cnpj.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCNPJ() {
        return cnpj;
    }

    /**
     * Define o valor da propriedade cnpj.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCNPJ(String value) {
        this.cnpj = value;
    }

    /**
     * Obtém o valor da propriedade nSeg.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNSeg() {
        return nSeg;
    }

    /**
     * Define o valor da propriedade nSeg.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNSeg(String value) {
        this.nSeg = value;
    }

    /**
     * Obtém o valor da propriedade dhEnvio.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDhEnvio() {
        return dhEnvio;
    }

    /**
     * Define o valor da propriedade dhEnvio.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDhEnvio(String value) {
        this.dhEnvio = value;
    }

    /**
     * Obtém o valor da propriedade nserieSAT.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNserieSAT() {
        return nserieSAT;
    }

    /**
     * Define o valor da propriedade nserieSAT.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNserieSAT(String value) {
        this.nserieSAT = value;
    }

    /**
     * Obtém o valor da propriedade versao.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersao() {
        return versao;
    }

    /**
     * Define o valor da propriedade versao.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersao(String value) {
        this.versao = value;
    }

}
