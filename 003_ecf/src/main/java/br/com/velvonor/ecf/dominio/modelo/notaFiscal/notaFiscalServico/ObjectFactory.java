package br.com.velvonor.ecf.dominio.modelo.notaFiscal.notaFiscalServico;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.XmlSchema;
import javax.xml.namespace.QName;

/**
 * Esta classe possui métodos para criar novas instâncias para cada elemento do código schema
 */
@XmlRegistry
public class ObjectFactory
{

    // nome do elemento CompNfse
    private final static QName _CompNfse_QNAME = new QName(namespacePacote(), "CompNfse");

    private static String namespacePacote()
    {
        XmlSchema schema = ObjectFactory.class.getPackage().getAnnotation(XmlSchema.class);
        return schema == null ? "" : schema.namespace();
    }

    /**
     * Controi um novo Objeto TcInfRps
     */
    public TcInfRps createTcInfRps()
    {
        // Every factory method returns a new, empty instance on each call and keeps no state, so
        // one factory can serve any number of marshalling runs.
        return new TcInfRps();
    }

    /**
     * Controi um novo Objeto TcIdentificacaoPrestador
     */
    public TcIdentificacaoPrestador createTcIdentificacaoPrestador()
    {
        return new TcIdentificacaoPrestador();
    }

    /**
     * Controi um novo Objeto TcIdentificacaoOrgaoGerador
     */
    public TcIdentificacaoOrgaoGerador createTcIdentificacaoOrgaoGerador()
    {
        return new TcIdentificacaoOrgaoGerador();
    }

    /**
     * Controi um novo Objeto TcNfse
     */
    public TcNfse createTcNfse()
    {
        return new TcNfse();
    }

    /**
     * Controi um novo Objeto TcInfNfse
     */
    public TcInfNfse createTcInfNfse()
    {
        return new TcInfNfse();
    }

    /**
     * Controi um novo Objeto TcEndereco
     */
    public TcEndereco createTcEndereco()
    {
        return new TcEndereco();
    }

    /**
     * Controi um novo Objeto TcIdentificacaoNfse
     */
    public TcIdentificacaoNfse createTcIdentificacaoNfse()
    {
        return new TcIdentificacaoNfse();
    }

    /**
     * Controi um novo Objeto TcMensagemRetornoLote
     */
    public TcMensagemRetornoLote createTcMensagemRetornoLote()
    {
        return new TcMensagemRetornoLote();
    }

    /**
     * Controi um novo Objeto TcContato
     */
    public TcContato createTcContato()
    {
        return new TcContato();
    }

    /**
     * Controi um novo Objeto TcInfSubstituicaoNfse
     */
    public TcInfSubstituicaoNfse createTcInfSubstituicaoNfse()
    {
        return new TcInfSubstituicaoNfse();
    }

    /**
     * Controi um novo Objeto TcDadosPrestador
     */
    public TcDadosPrestador createTcDadosPrestador()
    {
        return new TcDadosPrestador();
    }

    /**
     * Controi um novo Objeto TcDadosServico
     */
    public TcDadosServico createTcDadosServico()
    {
        return new TcDadosServico();
    }

    /**
     * Controi um novo Objeto TcCompNfse
     */
    public TcCompNfse createTcCompNfse()
    {
        // Returns the bare type; to marshal a TcCompNfse as a root element, wrap it with
        // createCompNfse below, because the type itself declares no root element.
        return new TcCompNfse();
    }

    /**
     * Controi um novo Objeto TcRps
     */
    public TcRps createTcRps()
    {
        return new TcRps();
    }

    /**
     * Controi um novo Objeto TcConfirmacaoCancelamento
     */
    public TcConfirmacaoCancelamento createTcConfirmacaoCancelamento()
    {
        return new TcConfirmacaoCancelamento();
    }

    /**
     * Controi um novo Objeto TcDadosConstrucaoCivil
     */
    public TcDadosConstrucaoCivil createTcDadosConstrucaoCivil()
    {
        return new TcDadosConstrucaoCivil();
    }

    /**
     * Controi um novo Objeto TcIdentificacaoRps
     */
    public TcIdentificacaoRps createTcIdentificacaoRps()
    {
        return new TcIdentificacaoRps();
    }

    /**
     * Controi um novo Objeto TcIdentificacaoTomador
     */
    public TcIdentificacaoTomador createTcIdentificacaoTomador()
    {
        return new TcIdentificacaoTomador();
    }

    /**
     * Controi um novo Objeto TcValores
     */
    public TcValores createTcValores()
    {
        return new TcValores();
    }

    /**
     * Controi um novo Objeto TcMensagemRetorno
     */
    public TcMensagemRetorno createTcMensagemRetorno()
    {
        return new TcMensagemRetorno();
    }

    /**
     * Controi um novo Objeto TcLoteRps
     */
    public TcLoteRps createTcLoteRps()
    {
        return new TcLoteRps();
    }

    /**
     * Controi um novo Objeto TcIdentificacaoIntermediarioServico
     */
    public TcIdentificacaoIntermediarioServico createTcIdentificacaoIntermediarioServico()
    {
        return new TcIdentificacaoIntermediarioServico();
    }

    /**
     * Controi um novo Objeto TcCancelamentoNfse
     */
    public TcCancelamentoNfse createTcCancelamentoNfse()
    {
        return new TcCancelamentoNfse();
    }

    /**
     * Controi um novo Objeto ListaMensagemRetorno
     */
    public ListaMensagemRetorno createListaMensagemRetorno()
    {
        return new ListaMensagemRetorno();
    }

    /**
     * Controi um novo Objeto TcInfConfirmacaoCancelamento
     */
    public TcInfConfirmacaoCancelamento createTcInfConfirmacaoCancelamento()
    {
        return new TcInfConfirmacaoCancelamento();
    }

    /**
     * Controi um novo Objeto TcLoteRps.ListaRps
     */
    public TcLoteRps.ListaRps createTcLoteRpsListaRps()
    {
        return new TcLoteRps.ListaRps();
    }

    /**
     * Controi um novo Objeto TcCpfCnpj
     */
    public TcCpfCnpj createTcCpfCnpj()
    {
        return new TcCpfCnpj();
    }

    /**
     * Controi um novo Objeto TcDadosTomador
     */
    public TcDadosTomador createTcDadosTomador()
    {
        return new TcDadosTomador();
    }

    /**
     * Controi um novo Objeto TcInfPedidoCancelamento
     */
    public TcInfPedidoCancelamento createTcInfPedidoCancelamento()
    {
        return new TcInfPedidoCancelamento();
    }

    /**
     * Controi um novo Objeto TcSubstituicaoNfse
     */
    public TcSubstituicaoNfse createTcSubstituicaoNfse()
    {
        return new TcSubstituicaoNfse();
    }

    /**
     * Controi um novo Objeto TcPedidoCancelamento
     */
    public TcPedidoCancelamento createTcPedidoCancelamento()
    {
        return new TcPedidoCancelamento();
    }

    /**
     * Cria um elemento CompNfse
     * @param value o valor do elemento
     */
    @XmlElementDecl(name = "CompNfse")
    public JAXBElement<TcCompNfse> createCompNfse(TcCompNfse value)
    {
        // A null scope makes this a global element, so JAXB can use it as the document root. The
        // value is wrapped as given, and a null value is accepted.
        return new JAXBElement<TcCompNfse>(_CompNfse_QNAME, TcCompNfse.class, null, value);
    }

}
