package br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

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
 *         &lt;element name="cUF" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="xServ" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="comando">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="status" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *                 &lt;attribute name="idCmd" type="{http://www.w3.org/2001/XMLSchema}string" />
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="nSeg" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="dhEnvio" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="nserieSAT" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *       &lt;attribute name="versao" use="required" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "tpAmb",
    "cuf",
    "xServ",
    "comando",
    "nSeg",
    "dhEnvio",
    "nserieSAT"
})
@XmlRootElement(name = "consCmd")
public class ConsCmd {

    // tpAmb is a BigInteger for consCmd, as in ConsAtiva and ConsAtualiza.
    @XmlElement(required = true)
    protected BigInteger tpAmb;
    @XmlElement(name = "cUF", required = true)
    protected String cuf;
    @XmlElement(required = true)
    protected String xServ;
    // comando has no XmlElement annotation, so it is bound by field name with required false;
    // unlike the schema, a null comando is simply left out of the output.
    protected ConsCmd.Comando comando;
    @XmlElement(required = true)
    protected String nSeg;
    @XmlElement(required = true)
    protected String dhEnvio;
    @XmlElement(required = true)
    protected String nserieSAT;
    // versao is a BigDecimal here, so a value such as 0.07 is written in BigDecimal's string form;
    // a scale like 0.070 keeps its trailing zero.
    @XmlAttribute(name = "versao", required = true)
    protected BigDecimal versao;

    /**
     * Obtém o valor da propriedade tpAmb.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getTpAmb() {
        return tpAmb;
    }

    /**
     * Define o valor da propriedade tpAmb.
     *
     * @param value allowed object is {@link BigInteger }
     *
     */
    public void setTpAmb(BigInteger value) {
        this.tpAmb = value;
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
     * Obtém o valor da propriedade comando.
     *
     * @return possible object is {@link ConsCmd.Comando }
     *
     */
    public ConsCmd.Comando getComando() {
        // Returns null when no comando element was present; callers must check before reading
        // status or idCmd.
        return comando;
    }

    /**
     * Define o valor da propriedade comando.
     *
     * @param value allowed object is {@link ConsCmd.Comando }
     *
     */
    public void setComando(ConsCmd.Comando value) {
        this.comando = value;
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
     * @return possible object is {@link BigDecimal }
     *
     */
    public BigDecimal getVersao() {
        // The scale of the parsed text is kept, so comparing versions with equals treats 0.07 and
        // 0.070 as different values.
        return versao;
    }

    /**
     * Define o valor da propriedade versao.
     *
     * @param value allowed object is {@link BigDecimal }
     *
     */
    public void setVersao(BigDecimal value) {
        this.versao = value;
    }

    /**
     * <p>
     * Classe Java de anonymous complex type.
     *
     * <p>
     * O seguinte fragmento do esquema especifica o conteúdo esperado contido
     * dentro desta classe.
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="status" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *       &lt;attribute name="idCmd" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"status"})
    public static class Comando {

        // status is a repeated element, one status tag per list entry, in list order; an empty
        // list writes no status tags at all.
        @XmlElement(required = true)
        protected List<String> status;
        // idCmd is an optional attribute of comando, so a null leaves it out.
        @XmlAttribute(name = "idCmd")
        protected String idCmd;

        /**
         * Gets the value of the status property.
         *
         * <p> This accessor method returns a reference to the live list, not a
         * snapshot. Therefore any modification you make to the returned list
         * will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the status property.
         *
         * <p> For example, to add a new item, do as follows:
         * <pre>
         *    getStatus().add(newItem);
         * </pre>
         *
         *
         * <p> Objects of the following type(s) are allowed in the list
         * {@link String }
         *
         *
         */
        public List<String> getStatus() {
            // The list is created lazily, so getStatus never returns null even on a fresh object
            // or one parsed with no status elements.
            if (status == null) {
                status = new ArrayList<String>();
            }
            // The live list is returned, not a copy, so adding or removing entries changes what is
            // marshalled; there is no setter for this reason.
            return this.status;
        }

        /**
         * Obtém o valor da propriedade idCmd.
         *
         * @return possible object is {@link String }
         *
         */
        public String getIdCmd() {
            // Returns null when the idCmd attribute was absent.
            return idCmd;
        }

        /**
         * Define o valor da propriedade idCmd.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setIdCmd(String value) {
            this.idCmd = value;
        }

    }

}
