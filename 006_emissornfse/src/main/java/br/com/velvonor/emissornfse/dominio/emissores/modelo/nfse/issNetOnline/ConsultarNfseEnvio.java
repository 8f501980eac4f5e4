/*
 * Request object JAXB binds to an NFS-e query: a required provider identification plus four
 * optional filters (number, issue period, customer and intermediary), each qualified with the
 * root's own namespace. Fields are bound directly, so the getters and setters only move
 * references, and a filter left null is omitted from the marshalled XML. The nested PeriodoEmissao
 * carries a start date and an end date, each bound as xs:date. The XML text field is transient and
 * never bound.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarNfseEnvio;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * An empty propOrder declares the children as an unordered group rather than a sequence.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "ConsultarNfseEnvio", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_nfse_envio.xsd")
public class ConsultarNfseEnvio implements IConsultarNfseEnvio {

    // The field is marked required, yet JAXB checks this only against a schema. With no schema
    // attached, a null prestador is just dropped when marshalling.
    @XmlElement(name = "Prestador", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_nfse_envio.xsd", required = true)
    protected TcIdentificacaoPrestador prestador;
    // BigInteger keeps the note number free of int or long overflow, and a null value leaves this
    // filter out.
    @XmlElement(name = "NumeroNfse", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_nfse_envio.xsd")
    protected BigInteger numeroNfse;
    @XmlElement(name = "PeriodoEmissao", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_nfse_envio.xsd")
    protected PeriodoEmissao periodoEmissao;
    @XmlElement(name = "Tomador", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_nfse_envio.xsd")
    protected TcIdentificacaoTomador tomador;
    @XmlElement(name = "IntermediarioServico", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_nfse_envio.xsd")
    protected TcIdentificacaoIntermediarioServico intermediarioServico;
    // Transient, so this field is neither filled on unmarshal nor written on marshal.
    @XmlTransient
    private String conteudoXml;

    public TcIdentificacaoPrestador getPrestador() {
        return this.prestador;
    }

    public void setPrestador(final TcIdentificacaoPrestador value) {
        this.prestador = value;
    }

    public BigInteger getNumeroNfse() {
        return this.numeroNfse;
    }

    public void setNumeroNfse(final BigInteger value) {
        this.numeroNfse = value;
    }

    public PeriodoEmissao getPeriodoEmissao() {
        return this.periodoEmissao;
    }

    public void setPeriodoEmissao(final PeriodoEmissao value) {
        this.periodoEmissao = value;
    }

    public TcIdentificacaoTomador getTomador() {
        return this.tomador;
    }

    public void setTomador(final TcIdentificacaoTomador value) {
        this.tomador = value;
    }

    public TcIdentificacaoIntermediarioServico getIntermediarioServico() {
        return this.intermediarioServico;
    }

    public void setIntermediarioServico(final TcIdentificacaoIntermediarioServico value) {
        this.intermediarioServico = value;
    }

    @Override
    public String getConteudoXml() {
        return this.conteudoXml;
    }

    public void setConteudoXml(final String conteudoXml) {
        this.conteudoXml = conteudoXml;
    }

    // Date range filter. Both ends are marked required, and each is bound as xs:date through its
    // XmlSchemaType annotation.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class PeriodoEmissao {

        // If dataInicial is left null while dataFinal is set, the period is written with only the
        // end date, because JAXB omits null fields.
        @XmlElement(name = "DataInicial", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_nfse_envio.xsd", required = true)
        @XmlSchemaType(name = "date")
        protected XMLGregorianCalendar dataInicial;
        @XmlElement(name = "DataFinal", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_nfse_envio.xsd", required = true)
        @XmlSchemaType(name = "date")
        protected XMLGregorianCalendar dataFinal;

        public XMLGregorianCalendar getDataInicial() {
            return this.dataInicial;
        }

        public void setDataInicial(final XMLGregorianCalendar value) {
            this.dataInicial = value;
        }

        public XMLGregorianCalendar getDataFinal() {
            return this.dataFinal;
        }

        public void setDataFinal(final XMLGregorianCalendar value) {
            this.dataFinal = value;
        }

    }

}
