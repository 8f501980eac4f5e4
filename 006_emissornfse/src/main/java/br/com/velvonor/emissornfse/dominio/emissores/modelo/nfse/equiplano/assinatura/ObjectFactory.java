package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura;

import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.RecepcionarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.EnviarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.EsCancelarNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.EsConsultarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.EsConsultarNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.EsConsultarNfsePorRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.EsConsultarSituacaoLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcCompetencia;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcDeducao;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcDocumento;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcErroAlerta;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcGuiaRecolhimento;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcIdentificacaoPrestador;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcIdentificacaoRps;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcIdentificacaoTomador;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcLivroFiscalEletronico;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcMensagemRetorno;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcNotaLivroFEO;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcPessoa;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcPessoaHomologacao;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcPrestador;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcProtocolo;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcProtocoloIntegracao;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcRetencoes;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcRps;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcServico;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcServicoAeSubItem;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcServicoAeitem;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcServicoAtualizacao;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcServicoIntegracao;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcServicoLivroFEO;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcTomador;
import br.com.velvonor.emissornfse.shared.retorno.TcIdentificacaoNfse;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The XML-DSig namespace URI must match the W3C one exactly, or the Signature element will not
     * be recognised by validators or signing libraries.
     */
    private final static QName _Signature_QNAME = new QName("http://www.w3.org/2000/09/xmldsig#", "Signature");
    /**
     * This element lives in a different namespace from the package default set in package-info, so
     * it needs its own QName; renaming it changes the wire element name.
     */
    private final static QName _EnviarLoteRpsEnvio_QNAME = new QName("http://services.enfsws.es", "enviarLoteRpsEnvio");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link KeyValueType }
     *
     */
    public KeyValueType createKeyValueType() {
        // Every method here returns a fresh, empty instance; callers fill in the fields before
        // marshalling.
        return new KeyValueType();
    }

    /**
     * Create an instance of {@link SignedInfoType }
     *
     */
    public SignedInfoType createSignedInfoType() {
        return new SignedInfoType();
    }

    /**
     * Create an instance of {@link ReferenceType }
     *
     */
    public ReferenceType createReferenceType() {
        return new ReferenceType();
    }

    /**
     * Create an instance of {@link SignatureType }
     *
     */
    public SignatureType createSignatureType() {
        return new SignatureType();
    }

    /**
     * Create an instance of {@link KeyInfoType }
     *
     */
    public KeyInfoType createKeyInfoType() {
        return new KeyInfoType();
    }

    /**
     * Create an instance of {@link SignatureValueType }
     *
     */
    public SignatureValueType createSignatureValueType() {
        return new SignatureValueType();
    }

    /**
     * Create an instance of {@link TransformType }
     *
     */
    public TransformType createTransformType() {
        return new TransformType();
    }

    /**
     * Create an instance of {@link TransformsType }
     *
     */
    public TransformsType createTransformsType() {
        return new TransformsType();
    }

    /**
     * Create an instance of {@link X509DataType }
     *
     */
    public X509DataType createX509DataType() {
        return new X509DataType();
    }

    /**
     * Create an instance of {@link KeyValueType.RSAKeyValue }
     *
     */
    public KeyValueType.RSAKeyValue createKeyValueTypeRSAKeyValue() {
        // Nested types need their own factory methods so JAXB can create them while unmarshalling
        // the enclosing RSAKeyValue, CanonicalizationMethod, SignatureMethod and DigestMethod
        // elements.
        return new KeyValueType.RSAKeyValue();
    }

    /**
     * Create an instance of {@link SignedInfoType.CanonicalizationMethod }
     *
     */
    public SignedInfoType.CanonicalizationMethod createSignedInfoTypeCanonicalizationMethod() {
        return new SignedInfoType.CanonicalizationMethod();
    }

    /**
     * Create an instance of {@link SignedInfoType.SignatureMethod }
     *
     */
    public SignedInfoType.SignatureMethod createSignedInfoTypeSignatureMethod() {
        return new SignedInfoType.SignatureMethod();
    }

    /**
     * Create an instance of {@link ReferenceType.DigestMethod }
     *
     */
    public ReferenceType.DigestMethod createReferenceTypeDigestMethod() {
        return new ReferenceType.DigestMethod();
    }

    /**
     * Create an instance of {@link TcMensagemRetorno }
     *
     */
    public TcMensagemRetorno createTcMensagemRetorno() {
        // Classes from the sibling equiplano package are registered through this factory, so a
        // JAXB context created for this package can also handle the request and response types.
        return new TcMensagemRetorno();
    }

    /**
     * Create an instance of {@link TcRps }
     *
     */
    public TcRps createTcRps() {
        return new TcRps();
    }

    /**
     * Create an instance of {@link TcPessoaHomologacao }
     *
     */
    public TcPessoaHomologacao createTcPessoaHomologacao() {
        return new TcPessoaHomologacao();
    }

    /**
     * Create an instance of {@link TcNotaLivroFEO }
     *
     */
    public TcNotaLivroFEO createTcNotaLivroFEO() {
        return new TcNotaLivroFEO();
    }

    /**
     * Create an instance of {@link TcPessoa }
     *
     */
    public TcPessoa createTcPessoa() {
        return new TcPessoa();
    }

    /**
     * Create an instance of {@link TcLivroFiscalEletronico }
     *
     */
    public TcLivroFiscalEletronico createTcLivroFiscalEletronico() {
        return new TcLivroFiscalEletronico();
    }

    /**
     * Create an instance of {@link TcServicoAeitem }
     *
     */
    public TcServicoAeitem createTcServicoAeitem() {
        return new TcServicoAeitem();
    }

    /**
     * Create an instance of {@link EsCancelarNfseEnvio }
     *
     */
    public EsCancelarNfseEnvio createEsCancelarNfseEnvio() {
        return new EsCancelarNfseEnvio();
    }

    /**
     * Create an instance of {@link TcIdentificacaoPrestador }
     *
     */
    public TcIdentificacaoPrestador createTcIdentificacaoPrestador() {
        return new TcIdentificacaoPrestador();
    }

    /**
     * Create an instance of {@link TcProtocolo }
     *
     */
    public TcProtocolo createTcProtocolo() {
        return new TcProtocolo();
    }

    /**
     * Create an instance of {@link TcRetencoes }
     *
     */
    public TcRetencoes createTcRetencoes() {
        return new TcRetencoes();
    }

    /**
     * Create an instance of {@link TcIdentificacaoNfse }
     *
     */
    public TcIdentificacaoNfse createTcIdentificacaoNfse() {
        // This type comes from a shared package outside this one, yet it is registered here so the
        // JAXB context built from this factory can bind it.
        return new TcIdentificacaoNfse();
    }

    /**
     * Create an instance of {@link TcTomador }
     *
     */
    public TcTomador createTcTomador() {
        return new TcTomador();
    }

    /**
     * Create an instance of {@link TcCompetencia }
     *
     */
    public TcCompetencia createTcCompetencia() {
        return new TcCompetencia();
    }

    /**
     * Create an instance of {@link TcDocumento }
     *
     */
    public TcDocumento createTcDocumento() {
        return new TcDocumento();
    }

    /**
     * Create an instance of {@link TcProtocoloIntegracao }
     *
     */
    public TcProtocoloIntegracao createTcProtocoloIntegracao() {
        return new TcProtocoloIntegracao();
    }

    /**
     * Create an instance of {@link TcIdentificacaoTomador }
     *
     */
    public TcIdentificacaoTomador createTcIdentificacaoTomador() {
        return new TcIdentificacaoTomador();
    }

    /**
     * Create an instance of {@link TcServicoIntegracao }
     *
     */
    public TcServicoIntegracao createTcServicoIntegracao() {
        return new TcServicoIntegracao();
    }

    /**
     * Create an instance of {@link TcServicoAtualizacao }
     *
     */
    public TcServicoAtualizacao createTcServicoAtualizacao() {
        return new TcServicoAtualizacao();
    }

    /**
     * Create an instance of {@link TcServico }
     *
     */
    public TcServico createTcServico() {
        return new TcServico();
    }

    /**
     * Create an instance of {@link TcIdentificacaoRps }
     *
     */
    public TcIdentificacaoRps createTcIdentificacaoRps() {
        return new TcIdentificacaoRps();
    }

    /**
     * Create an instance of {@link TcPrestador }
     *
     */
    public TcPrestador createTcPrestador() {
        return new TcPrestador();
    }

    /**
     * Create an instance of {@link TcServicoAeSubItem }
     *
     */
    public TcServicoAeSubItem createTcServicoAeSubItem() {
        return new TcServicoAeSubItem();
    }

    /**
     * Create an instance of {@link TcErroAlerta }
     *
     */
    public TcErroAlerta createTcErroAlerta() {
        return new TcErroAlerta();
    }

    /**
     * Create an instance of {@link TcDeducao }
     *
     */
    public TcDeducao createTcDeducao() {
        return new TcDeducao();
    }

    /**
     * Create an instance of {@link TcServicoLivroFEO }
     *
     */
    public TcServicoLivroFEO createTcServicoLivroFEO() {
        return new TcServicoLivroFEO();
    }

    /**
     * Create an instance of {@link TcGuiaRecolhimento }
     *
     */
    public TcGuiaRecolhimento createTcGuiaRecolhimento() {
        return new TcGuiaRecolhimento();
    }

    /**
     * Create an instance of {@link TcRps.ListaServicos }
     *
     */
    public TcRps.ListaServicos createTcRpsListaServicos() {
        // Each wrapper list type must be registered here, or the JAXB context will not know how to
        // build it when it reads an RPS with services.
        return new TcRps.ListaServicos();
    }

    /**
     * Create an instance of {@link TcPessoaHomologacao.Servicos }
     *
     */
    public TcPessoaHomologacao.Servicos createTcPessoaHomologacaoServicos() {
        return new TcPessoaHomologacao.Servicos();
    }

    /**
     * Create an instance of {@link TcNotaLivroFEO.Servicos }
     *
     */
    public TcNotaLivroFEO.Servicos createTcNotaLivroFEOServicos() {
        return new TcNotaLivroFEO.Servicos();
    }

    /**
     * Create an instance of {@link TcPessoa.Servicos }
     *
     */
    public TcPessoa.Servicos createTcPessoaServicos() {
        return new TcPessoa.Servicos();
    }

    /**
     * Create an instance of {@link TcLivroFiscalEletronico.Notas }
     *
     */
    public TcLivroFiscalEletronico.Notas createTcLivroFiscalEletronicoNotas() {
        return new TcLivroFiscalEletronico.Notas();
    }

    /**
     * Create an instance of {@link TcServicoAeitem.SubItemList }
     *
     */
    public TcServicoAeitem.SubItemList createTcServicoAeitemSubItemList() {
        return new TcServicoAeitem.SubItemList();
    }

    /**
     * Create an instance of {@link TcMensagemRetorno.ListaErros }
     *
     */
    public TcMensagemRetorno.ListaErros createTcMensagemRetornoListaErros() {
        return new TcMensagemRetorno.ListaErros();
    }

    /**
     * Create an instance of {@link TcMensagemRetorno.ListaAlertas }
     *
     */
    public TcMensagemRetorno.ListaAlertas createTcMensagemRetornoListaAlertas() {
        return new TcMensagemRetorno.ListaAlertas();
    }

    /**
     * Create an instance of {@link EsConsultarSituacaoLoteRpsEnvio }
     *
     */
    public EsConsultarSituacaoLoteRpsEnvio createEsConsultarSituacaoLoteRpsEnvio() {
        return new EsConsultarSituacaoLoteRpsEnvio();
    }

    /**
     * Create an instance of {@link EnviarLoteRpsEnvio }
     *
     */
    public EnviarLoteRpsEnvio createEnviarLoteRpsEnvio() {
        return new EnviarLoteRpsEnvio();
    }

    /**
     * This factory method has no XmlElementDecl, so it only builds an empty instance and gives the
     * type no element name of its own in this registry.
     */
    public RecepcionarLoteRpsEnvio createRecepcionarLoteRpsEnvio() {
        return new RecepcionarLoteRpsEnvio();
    }

    /**
     * Create an instance of {@link EnviarLoteRpsEnvio.Lote }
     *
     */
    public EnviarLoteRpsEnvio.Lote createEnviarLoteRpsEnvioLote() {
        return new EnviarLoteRpsEnvio.Lote();
    }

    /**
     * Create an instance of {@link EnviarLoteRpsEnvio.Lote.ListaRps }
     *
     */
    public EnviarLoteRpsEnvio.Lote.ListaRps createEnviarLoteRpsEnvioLoteListaRps() {
        // The batch's RPS list is two levels deep inside EnviarLoteRpsEnvio, so both the Lote and
        // ListaRps levels need factory methods.
        return new EnviarLoteRpsEnvio.Lote.ListaRps();
    }

    /**
     * Create an instance of {@link EsConsultarLoteRpsEnvio }
     *
     */
    public EsConsultarLoteRpsEnvio createEsConsultarLoteRpsEnvio() {
        return new EsConsultarLoteRpsEnvio();
    }

    /**
     * Create an instance of {@link EsConsultarNfsePorRpsEnvio }
     *
     */
    public EsConsultarNfsePorRpsEnvio createEsConsultarNfsePorRpsEnvio() {
        return new EsConsultarNfsePorRpsEnvio();
    }

    /**
     * Create an instance of {@link EsConsultarNfseEnvio }
     *
     */
    public EsConsultarNfseEnvio createEsConsultarNfseEnvio() {
        return new EsConsultarNfseEnvio();
    }

    /**
     * Create an instance of {@link EsConsultarNfseEnvio.PeriodoEmissao }
     *
     */
    public EsConsultarNfseEnvio.PeriodoEmissao createEsConsultarNfseEnvioPeriodoEmissao() {
        // The emission period is built on its own and then set on the query object before it is
        // sent.
        return new EsConsultarNfseEnvio.PeriodoEmissao();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SignatureType
     * }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://www.w3.org/2000/09/xmldsig#", name = "Signature")
    public JAXBElement<SignatureType> createSignature(SignatureType value) {
        // The null scope makes this a global element declaration, so JAXB writes it as a root
        // element named by the QName rather than nested in a parent type.
        return new JAXBElement<>(_Signature_QNAME, SignatureType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * EnviarLoteRpsEnvio }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://services.enfsws.es", name = "enviarLoteRpsEnvio")
    public JAXBElement<EnviarLoteRpsEnvio> createEnviarLoteRpsEnvio(EnviarLoteRpsEnvio value) {
        // Wrapping in JAXBElement lets the marshaller emit a root element even when the class
        // itself carries no root-element annotation; the QName here sets the element name and
        // namespace on the wire.
        return new JAXBElement<>(_EnviarLoteRpsEnvio_QNAME, EnviarLoteRpsEnvio.class, null, value);
    }

}
