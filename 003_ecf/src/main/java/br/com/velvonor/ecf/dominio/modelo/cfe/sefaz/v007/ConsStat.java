package br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly (FIELD access), so JAXB reads and writes these fields and never calls
 * the getters and setters below. propOrder must name every mapped field by its Java field name,
 * not its XML name. It fixes the order of child elements on marshalling, so reordering this list
 * changes the XML output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "tpAmb",
    "cuf",
    "xServ",
    "nSeg",
    "dhEnvio",
    "nserieSAT",
    "status"
})
@XmlRootElement(name = "consStat")
public class ConsStat {

    // required=true only shapes a generated schema. Marshalling a null field still just omits the
    // element, and unmarshalling does not reject a missing element unless a Schema is set on the
    // Unmarshaller.
    @XmlElement(required = true)
    protected String tpAmb;
    // The XML name "cUF" differs from the field name. propOrder above must keep saying "cuf", or
    // the context fails to build.
    @XmlElement(name = "cUF", required = true)
    protected String cuf;
    @XmlElement(required = true)
    protected String xServ;
    @XmlElement(required = true)
    protected String nSeg;
    @XmlElement(required = true)
    protected String dhEnvio;
    @XmlElement(required = true)
    protected String nserieSAT;
    // With no @XmlElement, the element name defaults to the field name "status" and the element is
    // optional. A null value leaves the element out of the output.
    protected ConsStat.Status status;
    // This is an attribute of the root element, so it is not listed in propOrder. When it is null,
    // no versao attribute is written.
    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    // Returns null when the element was absent on unmarshalling or never set.
    public String getTpAmb() {
        return tpAmb;
    }

    /**
     * Define o valor da propriedade tpAmb.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTpAmb(String value) {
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
     * Obtém o valor da propriedade xServ.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getXServ() {
        return xServ;
    }

    /**
     * Define o valor da propriedade xServ.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setXServ(String value) {
        this.xServ = value;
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
     * Obtém o valor da propriedade status.
     * 
     * @return
     *     possible object is
     *     {@link ConsStat.Status }
     *     
     */
    public ConsStat.Status getStatus() {
        // This may be null, because the status element is optional. Check for null before reading
        // any of its fields.
        return status;
    }

    /**
     * Define o valor da propriedade status.
     * 
     * @param value
     *     allowed object is
     *     {@link ConsStat.Status }
     *     
     */
    public void setStatus(ConsStat.Status value) {
        // Passing null removes the status block from the marshalled XML.
        this.status = value;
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


    /**
     * <p>Classe Java de anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "tipoLan",
        "lanIP",
        "lanMAC",
        "lanMASK",
        "lanGW",
        "lanDNS1",
        "lanDNS2",
        "statLan",
        "nBat",
        "mtTotal",
        "mtUsada",
        "datahora",
        "verSoft",
        "verLay",
        "ultimoCFe",
        "listaInicial",
        "listafinal",
        "dhTransmissao",
        "dhComunicacao",
        "certemissao",
        "certvencimento",
        "estadooperacao"
    })
    public static class Status {

        // The nested type is anonymous (name ""), so it has no global type name of its own. Every
        // element below is written in propOrder sequence inside status.
        @XmlElement(required = true)
        protected String tipoLan;
        @XmlElement(required = true)
        protected String lanIP;
        @XmlElement(required = true)
        protected String lanMAC;
        @XmlElement(required = true)
        protected String lanMASK;
        @XmlElement(required = true)
        protected String lanGW;
        @XmlElement(required = true)
        protected String lanDNS1;
        @XmlElement(required = true)
        protected String lanDNS2;
        @XmlElement(required = true)
        protected String statLan;
        @XmlElement(required = true)
        protected String nBat;
        @XmlElement(required = true)
        protected String mtTotal;
        @XmlElement(required = true)
        protected String mtUsada;
        @XmlElement(required = true)
        protected String datahora;
        @XmlElement(required = true)
        protected String verSoft;
        @XmlElement(required = true)
        protected String verLay;
        @XmlElement(required = true)
        protected String ultimoCFe;
        @XmlElement(required = true)
        protected String listaInicial;
        @XmlElement(required = true)
        protected String listafinal;
        @XmlElement(required = true)
        protected String dhTransmissao;
        @XmlElement(required = true)
        protected String dhComunicacao;
        // The three uppercase XML names differ from the field names. Renaming a field means
        // updating both propOrder and this mapping, or the XML name stays tied to the old field.
        @XmlElement(name = "CERT_EMISSAO", required = true)
        protected String certemissao;
        @XmlElement(name = "CERT_VENCIMENTO", required = true)
        protected String certvencimento;
        // This is the last element in propOrder, so it is always marshalled at the end of status.
        @XmlElement(name = "ESTADO_OPERACAO", required = true)
        protected String estadooperacao;

        /**
         * Obtém o valor da propriedade tipoLan.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTipoLan() {
            return tipoLan;
        }

        /**
         * Define o valor da propriedade tipoLan.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTipoLan(String value) {
            this.tipoLan = value;
        }

        /**
         * Obtém o valor da propriedade lanIP.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLanIP() {
            return lanIP;
        }

        /**
         * Define o valor da propriedade lanIP.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLanIP(String value) {
            this.lanIP = value;
        }

        /**
         * Obtém o valor da propriedade lanMAC.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLanMAC() {
            return lanMAC;
        }

        /**
         * Define o valor da propriedade lanMAC.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLanMAC(String value) {
            this.lanMAC = value;
        }

        /**
         * Obtém o valor da propriedade lanMASK.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLanMASK() {
            return lanMASK;
        }

        /**
         * Define o valor da propriedade lanMASK.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLanMASK(String value) {
            this.lanMASK = value;
        }

        /**
         * Obtém o valor da propriedade lanGW.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLanGW() {
            return lanGW;
        }

        /**
         * Define o valor da propriedade lanGW.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLanGW(String value) {
            this.lanGW = value;
        }

        /**
         * Obtém o valor da propriedade lanDNS1.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLanDNS1() {
            return lanDNS1;
        }

        /**
         * Define o valor da propriedade lanDNS1.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLanDNS1(String value) {
            this.lanDNS1 = value;
        }

        /**
         * Obtém o valor da propriedade lanDNS2.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLanDNS2() {
            return lanDNS2;
        }

        /**
         * Define o valor da propriedade lanDNS2.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLanDNS2(String value) {
            this.lanDNS2 = value;
        }

        /**
         * Obtém o valor da propriedade statLan.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getStatLan() {
            return statLan;
        }

        /**
         * Define o valor da propriedade statLan.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setStatLan(String value) {
            this.statLan = value;
        }

        /**
         * Obtém o valor da propriedade nBat.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getNBat() {
            return nBat;
        }

        /**
         * Define o valor da propriedade nBat.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setNBat(String value) {
            this.nBat = value;
        }

        /**
         * Obtém o valor da propriedade mtTotal.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getMtTotal() {
            return mtTotal;
        }

        /**
         * Define o valor da propriedade mtTotal.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setMtTotal(String value) {
            this.mtTotal = value;
        }

        /**
         * Obtém o valor da propriedade mtUsada.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getMtUsada() {
            return mtUsada;
        }

        /**
         * Define o valor da propriedade mtUsada.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setMtUsada(String value) {
            this.mtUsada = value;
        }

        /**
         * Obtém o valor da propriedade datahora.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDatahora() {
            return datahora;
        }

        /**
         * Define o valor da propriedade datahora.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setDatahora(String value) {
            this.datahora = value;
        }

        /**
         * Obtém o valor da propriedade verSoft.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getVerSoft() {
            return verSoft;
        }

        /**
         * Define o valor da propriedade verSoft.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setVerSoft(String value) {
            this.verSoft = value;
        }

        /**
         * Obtém o valor da propriedade verLay.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getVerLay() {
            return verLay;
        }

        /**
         * Define o valor da propriedade verLay.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setVerLay(String value) {
            this.verLay = value;
        }

        /**
         * Obtém o valor da propriedade ultimoCFe.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getUltimoCFe() {
            return ultimoCFe;
        }

        /**
         * Define o valor da propriedade ultimoCFe.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setUltimoCFe(String value) {
            this.ultimoCFe = value;
        }

        /**
         * Obtém o valor da propriedade listaInicial.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getListaInicial() {
            return listaInicial;
        }

        /**
         * Define o valor da propriedade listaInicial.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setListaInicial(String value) {
            this.listaInicial = value;
        }

        /**
         * Obtém o valor da propriedade listafinal.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getListafinal() {
            return listafinal;
        }

        /**
         * Define o valor da propriedade listafinal.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setListafinal(String value) {
            this.listafinal = value;
        }

        /**
         * Obtém o valor da propriedade dhTransmissao.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDhTransmissao() {
            return dhTransmissao;
        }

        /**
         * Define o valor da propriedade dhTransmissao.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setDhTransmissao(String value) {
            this.dhTransmissao = value;
        }

        /**
         * Obtém o valor da propriedade dhComunicacao.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDhComunicacao() {
            return dhComunicacao;
        }

        /**
         * Define o valor da propriedade dhComunicacao.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setDhComunicacao(String value) {
            this.dhComunicacao = value;
        }

        /**
         * Obtém o valor da propriedade certemissao.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getCERTEMISSAO() {
            return certemissao;
        }

        /**
         * Define o valor da propriedade certemissao.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setCERTEMISSAO(String value) {
            this.certemissao = value;
        }

        /**
         * Obtém o valor da propriedade certvencimento.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getCERTVENCIMENTO() {
            return certvencimento;
        }

        /**
         * Define o valor da propriedade certvencimento.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setCERTVENCIMENTO(String value) {
            this.certvencimento = value;
        }

        /**
         * Obtém o valor da propriedade estadooperacao.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getESTADOOPERACAO() {
            return estadooperacao;
        }

        /**
         * Define o valor da propriedade estadooperacao.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setESTADOOPERACAO(String value) {
            this.estadooperacao = value;
        }

    }

}
