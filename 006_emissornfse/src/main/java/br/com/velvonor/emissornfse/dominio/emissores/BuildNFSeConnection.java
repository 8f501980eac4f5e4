/*
 * Routes NFS-e operations either to the TecnoSpeed API client or to a provider's SOAP web service,
 * chosen by provedorEmissor. The operations are lot sending, situation and lot queries, per-RPS
 * and period queries, cancellation, the viewing URL and RPS discard. setConfiguracoes and then
 * build must run first, because build fills construtor, assinador, serviceManager and, for
 * TECNO_SPEED_API, apiTecnoSpeed. The default path builds a request with construtor, signs it with
 * the configured certificate and its password, sends it through a new WSClienteConnection and
 * parses the reply with RetornoHelper. Each default call replaces the shared service field.
 */
package br.com.velvonor.emissornfse.dominio.emissores;

import br.com.velvonor.emissornfse.api.ApiTecnoSpeed;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.helpers.RetornoHelper;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.infraestrutura.assinador.IssNetAssinadorNFSe;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.infraestrutura.envelope.enums.EnvelopeEventoDefaultEnum;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.ICancelarNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarNfsePorRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarSituacaoLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.main.WSClienteConnection;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.RecepcionarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.ConsultarUrlVisualizacaoNfseEnvio;
import br.com.velvonor.emissornfse.dominio.services.exceptions.AssinaturaXmlEmissorNfseException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.ConstrutorNfseException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.EmissorNfseException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.NoCertificateException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.NullPrivateKeyEntryException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.NullConfigTecnoSpeedException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.TecnoSpeedException;
import br.com.velvonor.emissornfse.interfacesService.ServiceWebServiceDefault;
import br.com.velvonor.emissornfse.shared.ICertificadoDigital;
import br.com.velvonor.emissornfse.shared.ILote;
import br.com.velvonor.emissornfse.shared.IRps;
import br.com.velvonor.emissornfse.shared.buildFactory.BuilderInterface;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.MunicipiosProvedoresNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.RegimeEmpresaEnum;
import br.com.velvonor.emissornfse.shared.model.CancelarNfseEnvioModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaLoteRpsModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseRpsEnvioModel;
import br.com.velvonor.emissornfse.shared.retorno.EnviarLoteRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsCancelarNfseResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsConsultarLoteRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsConsultarNfsePorRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsConsultarNfseResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsConsultarSituacaoLoteRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.TecnoSpeedListaRespostas;
import br.com.velvonor.emissornfse.shared.retorno.TecnoSpeedResposta;
import br.com.velvonor.emissornfse.shared.retorno.defaults.ICancelarNfseResposta;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultaNfseResposta;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultarLoteRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultarNfsePorRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultarSituacaoLoteRps;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IEnviarLoteRpsResposta;

import java.io.IOException;
import java.util.Date;

public class BuildNFSeConnection extends AbstractBuildNFSeConnection implements BuilderInterface {

    /**
     * Creates the configuration object on the first call and, on later calls, overwrites every
     * field of that same object, so any holder of the configServicoNFSe reference sees the new
     * values. No argument is checked here; nulls are stored exactly as given.
     */
    @Override
    public void setConfiguracoes(AmbienteNFSeEnum ambiente, ICertificadoDigital certificadoDigital,
            MunicipiosProvedoresNFSeEnum municipio, RegimeEmpresaEnum regimeEmpresa, boolean simplesNacional,
            String codigoCnae, String codigoTributacaoMunicipio, ApiTecnoSpeedConfig apiTsConfig) {
        // First call: all eight values go into a fresh NFSeConfig and the method returns at once,
        // skipping the setters below.
        if (configServicoNFSe == null) {
            configServicoNFSe = new WebServiceManager.NFSeConfig(ambiente, certificadoDigital, municipio, regimeEmpresa, simplesNacional, codigoCnae, codigoTributacaoMunicipio, apiTsConfig);
            return;
        }
        // The update path sets these fields one by one.
        configServicoNFSe.setAmbiente(ambiente);
        configServicoNFSe.setCertificadoDigital(certificadoDigital);
        configServicoNFSe.setMunicipio(municipio);
        configServicoNFSe.setRegimeEmpresa(regimeEmpresa);
        configServicoNFSe.setSimplesNacional(simplesNacional);
        configServicoNFSe.setCodigoCnae(codigoCnae);
        configServicoNFSe.setCodigoTributacaoMunicipio(codigoTributacaoMunicipio);
        configServicoNFSe.setApiTecnoSpeedConfig(apiTsConfig);
    }

    /**
     * Must run after setConfiguracoes: for TECNO_SPEED_API it dereferences configServicoNFSe,
     * which would otherwise be null. Returns this so calls can be chained, for example
     * build(provider).enviarLoteRpsEnvio(lote).
     */
    @Override
    public BuildNFSeConnection build(ProvedorNFSeEnum provedorEmissor) throws NullConfigTecnoSpeedException {
        // A manager is created and given configServicoNFSe only when it is missing; a second build
        // reuses the manager and leaves its configuration untouched.
        if (this.serviceManager == null) {
            this.serviceManager = new WebServiceManager();
        }
        if (this.serviceManager.getConfiguracoes() == null) {
            this.serviceManager.setConfiguracoes(this.configServicoNFSe);
        }
        // The field is then replaced by whatever WebServiceManager.getInstance() returns. The
        // default operations below read configuration from that returned instance, which is not
        // necessarily the one configured just above.
        this.serviceManager = WebServiceManager.getInstance();
        // provedorEmissor is assigned before getConstrutor and getAssinador run, so any use of it
        // inside those inherited methods sees the new provider.
        this.provedorEmissor = provedorEmissor;
        this.construtor = getConstrutor();
        this.assinador = getAssinador();
        // apiTecnoSpeed is assigned only for TECNO_SPEED_API. With any other provider it keeps
        // whatever value it had before, so the TecnoSpeed-only calls below depend on this branch
        // having run.
        if (ProvedorNFSeEnum.TECNO_SPEED_API.equals(provedorEmissor)) {
            this.apiTecnoSpeed = new ApiTecnoSpeed(this.configServicoNFSe.getApiTecnoSpeedConfig());
        }
        return this;
    }

    /**
     * Envia Lote de Nfse para o WebService respectivo do municipio do Prestador
     *
     * @param loteNfse
     * @return EnviarLoteRpsResposta
     * @throws java.io.IOException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.NoCertificateException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.AssinaturaXmlEmissorNfseException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.NullPrivateKeyEntryException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.CertificadoInvalidoException
     * @throws br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.TecnoSpeedException
     * @throws br.com.velvonor.emissornfse.dominio.services.exceptions.EmissorNfseException
     */
    @Override
    public IEnviarLoteRpsResposta enviarLoteRpsEnvio(ILote loteNfse) throws IOException, NoCertificateException, AssinaturaXmlEmissorNfseException, NullPrivateKeyEntryException, CertificadoInvalidoException, TecnoSpeedException, EmissorNfseException, ConstrutorNfseException {
        // provedorEmissor is dereferenced first. If build never set it and it is null, this throws
        // NullPointerException, and the same holds for every public operation that starts with
        // this check.
        if (this.provedorEmissor.equals(ProvedorNFSeEnum.TECNO_SPEED_API)) {
            return enviarLoteRpsEnvioTecnoSpeed(loteNfse);
        }
        return enviarLoteRpsEnvioDefault(loteNfse);
    }

    /**
     * On the TecnoSpeed path the construtor is expected to return the payload as a String, which
     * is cast directly; any other result type fails with ClassCastException.
     */
    private TecnoSpeedResposta enviarLoteRpsEnvioTecnoSpeed(ILote loteNfse) throws IOException, TecnoSpeedException, ConstrutorNfseException {
        String arquivoEnvio = (String) this.construtor.getEnviarLoteRpsEnvio(loteNfse);
        TecnoSpeedResposta resposta = this.apiTecnoSpeed.enviarLoteRpsTecnoSpeed(arquivoEnvio);
        // When the API reports ENVIADA and returns a handle, the NFS-e is resolved at once by that
        // handle and the resolution response replaces the send response. For example, a handle
        // whose toString is "42" leads to resolverNfseTecnoSpeed("42"). Any other situation, or a
        // missing handle, returns the send response unchanged.
        if (TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.ENVIADA.equals(resposta.getSituacao()) && resposta.getHandle() != null) {
            return this.apiTecnoSpeed.resolverNfseTecnoSpeed(resposta.getHandle().toString());
        }
        return resposta;
    }

    /**
     * Both the endpoint and the SOAP envelope event are picked per provider for the
     * RecepcionarLoteRps service.
     */
    private EnviarLoteRpsResposta enviarLoteRpsEnvioDefault(ILote loteNfse) throws IOException, NoCertificateException, AssinaturaXmlEmissorNfseException, NullPrivateKeyEntryException, CertificadoInvalidoException, EmissorNfseException {
        this.service = new WSClienteConnection(this.provedorEmissor, this.serviceManager.getConfiguracoes(), ServiceWebServiceDefault.getRecepcionarLoteRps(this.provedorEmissor));
        // createXmlEnviarLoteRpsEnvio is evaluated twice. The first result is sent through
        // service.create, and the second is the request XML passed to RetornoHelper alongside the
        // reply, so the lot is built and signed two times per send.
        return RetornoHelper.getRetornoEnvioResposta(this.service.create(createXmlEnviarLoteRpsEnvio(loteNfse), EnvelopeEventoDefaultEnum.getRecepcionarLoteRps(this.provedorEmissor)), createXmlEnviarLoteRpsEnvio(loteNfse), this.provedorEmissor);
    }

    /**
     * Builds the RecepcionarLoteRpsEnvio from the lot, signs it with the configured certificate
     * and that certificate's own password, and returns the signed XML text. Certificate and key
     * problems surface as the declared certificate and signature exceptions.
     */
    private String createXmlEnviarLoteRpsEnvio(ILote loteNfse) throws NoCertificateException, AssinaturaXmlEmissorNfseException, NullPrivateKeyEntryException, CertificadoInvalidoException {
        RecepcionarLoteRpsEnvio recepcionarLoteRpsEnvio = this.construtor.getRecepcionarLoteRpsEnvio(loteNfse);
        return this.assinador.assinarEnviNFSe(recepcionarLoteRpsEnvio, this.configServicoNFSe.getCertificadoDigital(), this.configServicoNFSe.getCertificadoDigital().getSenha()).getConteudoXml();
    }

    /**
     * Método principal do Servico Consultar Situacao Lote de Rps que preparara o
     * envio para o Webservice respectivo do municipio do prestador
     *
     * @param loteRpsModel
     * @return IConsultarSituacaoLoteRps
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.TecnoSpeedException
     */
    @Override
    public IConsultarSituacaoLoteRps consultarSituacaoLoteRpsEnvio(ConsultaLoteRpsModel loteRpsModel) throws IOException, NoCertificateException, AssinaturaXmlEmissorNfseException, NullPrivateKeyEntryException, CertificadoInvalidoException, TecnoSpeedException, EmissorNfseException {
        // On the TecnoSpeed path the RPS is first resolved, by handle or by number and series. The
        // RPS is queried by lot number, RPS number and the prestador's CPF/CNPJ only if that
        // resolution did not end in ERRO and yielded a handle; otherwise the resolution response
        // itself is returned.
        if (this.provedorEmissor.equals(ProvedorNFSeEnum.TECNO_SPEED_API)) {
            TecnoSpeedResposta resposta = resolverNfseTecnoSpeed(loteRpsModel.getRps());
            if (!TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.ERRO.equals(resposta.getSituacao()) && resposta.getHandle() != null) {
                return consultaRpsTecnoSpeed(loteRpsModel.getNumeroLote(), loteRpsModel.getNumeroRps(), loteRpsModel.getPrestador().getCpfCnpj());
            }
            return resposta;
        }
        return consultarSituacaoLoteRpsEnvioDefault(loteRpsModel);
    }

    /**
     * Sends the signed situation query to the provider's ConsultarSituacaoLoteRps endpoint and
     * lets RetornoHelper parse the reply according to that provider.
     */
    private EsConsultarSituacaoLoteRpsResposta consultarSituacaoLoteRpsEnvioDefault(ConsultaLoteRpsModel loteRpsModel) throws IOException, EmissorNfseException, NoCertificateException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NullPrivateKeyEntryException {
        this.service = new WSClienteConnection(this.provedorEmissor, this.serviceManager.getConfiguracoes(), ServiceWebServiceDefault.getConsultarSituacaoLoteRps(this.provedorEmissor));
        String xmlConsultaSituacao = this.service.create(createXmlConsultarSituacaoLoteRpsEnvio(loteRpsModel), EnvelopeEventoDefaultEnum.getConsultarSituacaoLoteRps(this.provedorEmissor));
        return RetornoHelper.getRetornoConsultaSituacaoResposta(xmlConsultaSituacao, this.provedorEmissor);
    }

    /**
     * Follows the same build, sign and extract sequence as the lot send. The signer returns an
     * object that is cast back to IConsultarSituacaoLoteRpsEnvio before its XML is read.
     */
    private String createXmlConsultarSituacaoLoteRpsEnvio(ConsultaLoteRpsModel loteRpsModel) throws NoCertificateException, IOException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NullPrivateKeyEntryException {
        IConsultarSituacaoLoteRpsEnvio consultarSituacaoLoteRpsEnvio = (IConsultarSituacaoLoteRpsEnvio) this.construtor.getConsultarSituacaoLoteRpsEnvio(loteRpsModel);
        consultarSituacaoLoteRpsEnvio = (IConsultarSituacaoLoteRpsEnvio) this.assinador.assinarConsultaSituacaoLoteRps(consultarSituacaoLoteRpsEnvio, this.configServicoNFSe.getCertificadoDigital(), this.configServicoNFSe.getCertificadoDigital().getSenha());
        return consultarSituacaoLoteRpsEnvio.getConteudoXml();
    }

    /**
     * Shared by the situation query and the lot query on the TecnoSpeed path; it only forwards the
     * three identifiers to apiTecnoSpeed.
     */
    private TecnoSpeedResposta consultaRpsTecnoSpeed(String numeroLote, String numeroRps, String cnpjPrestador) throws IOException, TecnoSpeedException {
        return this.apiTecnoSpeed.consultarRpsTencoSpeed(numeroLote, numeroRps, cnpjPrestador);
    }

    /**
     * Metodo que chama o Servico consultarLoteRpsEnvio
     *
     * @param consultaLoteRpsModel
     * @return IConsultarLoteRpsResposta
     * @throws java.io.IOException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.NoCertificateException
     * @throws br.com.velvonor.emissornfse.dominio.services.exceptions.EmissorNfseException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.AssinaturaXmlEmissorNfseException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.CertificadoInvalidoException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.NullPrivateKeyEntryException
     * @throws br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.TecnoSpeedException
     */
    @Override
    public IConsultarLoteRpsResposta getConsultarLoteRpsEnvio(ConsultaLoteRpsModel consultaLoteRpsModel) throws IOException, TecnoSpeedException, NoCertificateException, EmissorNfseException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NullPrivateKeyEntryException {
        // Unlike the situation query, the TecnoSpeed path here queries directly by lot, RPS number
        // and prestador CPF/CNPJ, with no preliminary resolve step.
        if (this.provedorEmissor.equals(ProvedorNFSeEnum.TECNO_SPEED_API)) {
            return consultaRpsTecnoSpeed(consultaLoteRpsModel.getNumeroLote(), consultaLoteRpsModel.getNumeroRps(), consultaLoteRpsModel.getPrestador().getCpfCnpj());
        }
        return getConsultarLoteRpsEnvioDefault(consultaLoteRpsModel);
    }

    /**
     * The signed XML is produced as the first argument of service.create, so signing errors are
     * thrown before the connection sends anything.
     */
    private EsConsultarLoteRpsResposta getConsultarLoteRpsEnvioDefault(ConsultaLoteRpsModel consultaLoteRpsModel) throws NoCertificateException, IOException, EmissorNfseException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NullPrivateKeyEntryException {
        this.service = new WSClienteConnection(this.provedorEmissor, this.serviceManager.getConfiguracoes(), ServiceWebServiceDefault.getConsultarLoteRps(this.provedorEmissor));
        return RetornoHelper.getRetornoConsultarLoteRpsEnvio(this.service.create(createXmlGetConsultarLoteRpsEnvio(consultaLoteRpsModel), EnvelopeEventoDefaultEnum.getConsultarLoteRps(this.provedorEmissor)), this.provedorEmissor);
    }

    private String createXmlGetConsultarLoteRpsEnvio(ConsultaLoteRpsModel consultaLoteRpsModel) throws NoCertificateException, IOException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NullPrivateKeyEntryException {
        IConsultarLoteRpsEnvio consultarLoteRpsEnvio = (IConsultarLoteRpsEnvio) this.construtor.getConsultarLoteRpsEnvio(consultaLoteRpsModel);
        consultarLoteRpsEnvio = (IConsultarLoteRpsEnvio) this.assinador.assinarConsultaLoteRps(consultarLoteRpsEnvio, this.configServicoNFSe.getCertificadoDigital(), this.configServicoNFSe.getCertificadoDigital().getSenha());
        return consultarLoteRpsEnvio.getConteudoXml();
    }

    /**
     * Metodo que chama o Servico cancelarNfseEnvio
     *
     * @param cancelarNfseEnvioModel
     * @return CancelarNfseResposta
     * @throws java.io.IOException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.TecnoSpeedException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.NoCertificateException
     * @throws br.com.velvonor.emissornfse.dominio.services.exceptions.EmissorNfseException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.AssinaturaXmlEmissorNfseException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.CertificadoInvalidoException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.NullPrivateKeyEntryException
     */
    @Override
    public ICancelarNfseResposta getCancelarNFSeEnvio(CancelarNfseEnvioModel cancelarNfseEnvioModel) throws IOException, TecnoSpeedException, NoCertificateException, EmissorNfseException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NullPrivateKeyEntryException {
        // TecnoSpeed cancels by handle and reason only. Other providers send a signed cancellation
        // request built from the whole model.
        if (this.provedorEmissor.equals(ProvedorNFSeEnum.TECNO_SPEED_API)) {
            return cancelarNfseTecnoSpeed(cancelarNfseEnvioModel);
        }
        return getCancelarNFSeEnvioDefault(cancelarNfseEnvioModel);
    }

    private EsCancelarNfseResposta getCancelarNFSeEnvioDefault(CancelarNfseEnvioModel cancelarNfseEnvioModel) throws NoCertificateException, IOException, EmissorNfseException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NullPrivateKeyEntryException {
        // Same pattern for cancellation: endpoint and envelope event both come from the
        // CancelarNfse mapping for the current provider.
        this.service = new WSClienteConnection(this.provedorEmissor, this.serviceManager.getConfiguracoes(), ServiceWebServiceDefault.getCancelarNfse(this.provedorEmissor));
        return RetornoHelper.getRetornoCancelarNFSeEnvio(this.service.create(createXmlGetCancelarNFSeEnvio(cancelarNfseEnvioModel), EnvelopeEventoDefaultEnum.getCancelarNfse(this.provedorEmissor)), this.provedorEmissor);
    }

    private String createXmlGetCancelarNFSeEnvio(CancelarNfseEnvioModel cancelarNfseEnvioModel) throws NoCertificateException, IOException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NullPrivateKeyEntryException {
        ICancelarNfseEnvio cancelarNfseEanvio = (ICancelarNfseEnvio) this.construtor.getCancelarNfseEanvio(cancelarNfseEnvioModel);
        cancelarNfseEanvio = (ICancelarNfseEnvio) this.assinador.assinarCancelamentoNfse(cancelarNfseEanvio, this.configServicoNFSe.getCertificadoDigital(), this.configServicoNFSe.getCertificadoDigital().getSenha());
        return cancelarNfseEanvio.getConteudoXml();
    }

    /**
     * getHandleTecnoSpeed must not be null, because toString is called on it without a check.
     * descartarRpsTecnoSpeed and resolverNfseTecnoSpeed, by contrast, fall back to RPS number and
     * series.
     */
    private TecnoSpeedResposta cancelarNfseTecnoSpeed(CancelarNfseEnvioModel cancelarNfseEnvioModel) throws IOException, TecnoSpeedException {
        return this.apiTecnoSpeed.cancelarNfseTecnoSpeed(cancelarNfseEnvioModel.getHandleTecnoSpeed().toString(), cancelarNfseEnvioModel.getMotivoCancelamento());
    }

    /**
     * Metodo que chama o Servico getConsultarNfsePorRpsEnvio
     *
     * @param consultaNfseRpsEnvioModel
     * @return IConsultarNfsePorRpsResposta
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.NoCertificateException
     * @throws java.io.IOException
     * @throws br.com.velvonor.emissornfse.dominio.services.exceptions.EmissorNfseException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.AssinaturaXmlEmissorNfseException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.CertificadoInvalidoException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.NullPrivateKeyEntryException
     * @throws br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.TecnoSpeedException
     */
    @Override
    public IConsultarNfsePorRpsResposta getConsultarNfsePorRpsEnvio(ConsultaNfseRpsEnvioModel consultaNfseRpsEnvioModel) throws NoCertificateException, IOException, EmissorNfseException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NullPrivateKeyEntryException, TecnoSpeedException {
        // On the TecnoSpeed path an NFS-e by RPS query is the same resolve call used after
        // sending, looked up by handle or by number and series.
        if (this.provedorEmissor.equals(ProvedorNFSeEnum.TECNO_SPEED_API)) {
            return resolverNfseTecnoSpeed(consultaNfseRpsEnvioModel.getRps());
        }
        return getConsultarNfsePorRpsEnvioDefault(consultaNfseRpsEnvioModel);
    }

    /**
     * Sends the signed ConsultarNfsePorRps request to the provider's endpoint; RetornoHelper
     * parses the reply per provider.
     */
    private EsConsultarNfsePorRpsResposta getConsultarNfsePorRpsEnvioDefault(ConsultaNfseRpsEnvioModel consultaNfseRpsEnvioModel) throws NoCertificateException, IOException, EmissorNfseException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NullPrivateKeyEntryException {
        this.service = new WSClienteConnection(this.provedorEmissor, this.serviceManager.getConfiguracoes(), ServiceWebServiceDefault.getConsultarNfsePorRps(this.provedorEmissor));
        return RetornoHelper.getRetornoConsultarNfsePorRps(this.service.create(createXmlGetConsultarNfsePorRpsEnvio(consultaNfseRpsEnvioModel), EnvelopeEventoDefaultEnum.getConsultarNfsePorRps(this.provedorEmissor)), this.provedorEmissor);
    }

    private String createXmlGetConsultarNfsePorRpsEnvio(ConsultaNfseRpsEnvioModel consultaNfseRpsEnvioModel) throws NoCertificateException, IOException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NullPrivateKeyEntryException {
        IConsultarNfsePorRpsEnvio consultarNfsePorRpsEnvio = (IConsultarNfsePorRpsEnvio) this.construtor.getConsultarNfsePorRpsEnvio(consultaNfseRpsEnvioModel);
        consultarNfsePorRpsEnvio = (IConsultarNfsePorRpsEnvio) this.assinador.assinarConsultaNfseRps(consultarNfsePorRpsEnvio, this.configServicoNFSe.getCertificadoDigital(), this.configServicoNFSe.getCertificadoDigital().getSenha());
        return consultarNfsePorRpsEnvio.getConteudoXml();
    }

    /**
     * Metodo que chama o Servico getConsultarNfse Var que por default, atualmente
     * contem como filtro a Data de Inicial e Data Final
     *
     * @param consultaNfseModel
     * @return IConsultaNfseResposta
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.NoCertificateException
     * @throws java.io.IOException
     * @throws br.com.velvonor.emissornfse.dominio.services.exceptions.EmissorNfseException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.AssinaturaXmlEmissorNfseException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.CertificadoInvalidoException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.NullPrivateKeyEntryException
     * @throws br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.TecnoSpeedException
     */
    @Override
    public IConsultaNfseResposta getConsultarNfse(ConsultaNfseModel consultaNfseModel) throws NoCertificateException, IOException, EmissorNfseException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NullPrivateKeyEntryException, TecnoSpeedException {
        // The TecnoSpeed path uses only the start and end dates of the model and returns a list of
        // responses. The other fields of consultaNfseModel are sent only on the default path.
        if (this.provedorEmissor.equals(ProvedorNFSeEnum.TECNO_SPEED_API)) {
            return consultarNfsePeriodoTecnoSpeed(consultaNfseModel.getDataInicial(), consultaNfseModel.getDataFinal());
        }
        return getConsultarNfseDefault(consultaNfseModel);
    }

    private EsConsultarNfseResposta getConsultarNfseDefault(ConsultaNfseModel consultaNfseModel) throws NoCertificateException, IOException, EmissorNfseException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NullPrivateKeyEntryException {
        this.service = new WSClienteConnection(this.provedorEmissor, this.serviceManager.getConfiguracoes(), ServiceWebServiceDefault.getConsultarNfse(this.provedorEmissor));
        // Endpoint and envelope event come from the ConsultarNfse mapping for the current
        // provider.
        return RetornoHelper.getRetornoConsultarNfse(this.service.create(createXmlGetConsultarNfse(consultaNfseModel), EnvelopeEventoDefaultEnum.getConsultarNfse(this.provedorEmissor)), this.provedorEmissor);
    }

    /**
     * Builds the query from the whole model, signs it and returns its XML, the same sequence as
     * the other createXml methods.
     */
    private String createXmlGetConsultarNfse(ConsultaNfseModel consultaNfseModel) throws NoCertificateException, IOException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NullPrivateKeyEntryException {
        IConsultarNfseEnvio consultarNfseEnvio = (IConsultarNfseEnvio) this.construtor.getConsultarNfse(consultaNfseModel);
        consultarNfseEnvio = (IConsultarNfseEnvio) this.assinador.assinarConsultaNfse(consultarNfseEnvio, this.configServicoNFSe.getCertificadoDigital(), this.configServicoNFSe.getCertificadoDigital().getSenha());
        return consultarNfseEnvio.getConteudoXml();
    }

    /**
     * Metodo que chama o Servico para obter a url de visualização da Nfse
     *
     * @param rps
     * @return String URL de consulta da Nfse
     * @throws java.io.IOException
     * @throws br.com.velvonor.emissornfse.dominio.services.exceptions.EmissorNfseException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.AssinaturaXmlEmissorNfseException
     * @throws java.io.IOException
     * @throws br.com.velvonor.emissornfse.dominio.services.exceptions.EmissorNfseException
     * @throws
     * br.com.velvonor.emissornfse.dominio.services.exceptions.AssinaturaXmlEmissorNfseException
     * @throws br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.TecnoSpeedException
     */
    @Override
    public String getConsultarUrlVisualizacaoNfse(IRps rps) throws IOException, EmissorNfseException, AssinaturaXmlEmissorNfseException, TecnoSpeedException {
        // Three providers are handled differently. EQUIPLANO gets the URL straight from construtor
        // with no network call, ISS_NET asks its web service, and TecnoSpeed asks the API by
        // handle. Any other provider gets an empty string rather than an exception, so callers
        // must treat "" as no URL.
        if (this.provedorEmissor.equals(ProvedorNFSeEnum.EQUIPLANO)) {
            return (String) this.construtor.getConsultarUrlVisualizacaoNfse(rps);
        } else if (this.provedorEmissor.equals(ProvedorNFSeEnum.ISS_NET)) {
            // The ISS_NET reply goes through RetornoHelper, which turns it into the URL string
            // returned to the caller.
            this.service = new WSClienteConnection(this.provedorEmissor, this.serviceManager.getConfiguracoes(), ServiceWebServiceDefault.getConsultarUrlVisualizarNfse(this.provedorEmissor));
            return RetornoHelper.getConsultarUrlVisualizacaoNfse(this.service.create(createXmlGetConsultarUrlVisualizacaoNfse(rps), EnvelopeEventoDefaultEnum.getConsultarUrlVisualizarNFSe(this.provedorEmissor)), this.provedorEmissor);
        } else if (this.provedorEmissor.equals(ProvedorNFSeEnum.TECNO_SPEED_API)) {
            // The RPS must carry a TecnoSpeed handle here; there is no number-and-series fallback
            // as in resolverNfseTecnoSpeed.
            return this.apiTecnoSpeed.getUrlVisualizacaoNfse(rps.getHandleTecnoSpeed().toString());
        }
        return "";
    }

    /**
     * Signs with a new IssNetAssinadorNFSe rather than the assinador chosen in build; only the
     * ISS_NET branch calls this method. The construtor result must be a
     * ConsultarUrlVisualizacaoNfseEnvio, or the cast fails.
     */
    private String createXmlGetConsultarUrlVisualizacaoNfse(IRps rps) throws IOException, AssinaturaXmlEmissorNfseException {
        ConsultarUrlVisualizacaoNfseEnvio consultarUrlVisualizacaoNfseEnvio = (ConsultarUrlVisualizacaoNfseEnvio) this.construtor.getConsultarUrlVisualizacaoNfse(rps);
        consultarUrlVisualizacaoNfseEnvio = (ConsultarUrlVisualizacaoNfseEnvio) new IssNetAssinadorNFSe().getUrlVisualizacao(consultarUrlVisualizacaoNfseEnvio, this.configServicoNFSe.getCertificadoDigital(), this.configServicoNFSe.getCertificadoDigital().getSenha());
        return consultarUrlVisualizacaoNfseEnvio.getConteudoXml();
    }

    /**
     * Forwards the two dates to the period query of apiTecnoSpeed. A null date is passed on
     * unchecked.
     */
    private TecnoSpeedListaRespostas consultarNfsePeriodoTecnoSpeed(Date dataInicial, Date dataFinal) throws IOException, TecnoSpeedException {
        return this.apiTecnoSpeed.consultarAllRpsPeriodoTencoSpeed(dataInicial, dataFinal);
    }

    /**
     * Does not check provedorEmissor and relies on apiTecnoSpeed, which build assigns only for
     * TECNO_SPEED_API. The handle is preferred; without one the RPS is identified by number and
     * series, so getNumeroRps must then be non-null.
     */
    @Override
    public TecnoSpeedResposta descartarRpsTecnoSpeed(IRps rps) throws IOException, TecnoSpeedException {
        if (rps.getHandleTecnoSpeed() != null) {
            return this.apiTecnoSpeed.descartarRpsTecnoSpeed(rps.getHandleTecnoSpeed().toString());
        }
        return this.apiTecnoSpeed.descartarRpsTecnoSpeed(rps.getNumeroRps().toString(), rps.getSerieRps());
    }

    /**
     * Identifies the RPS by its TecnoSpeed handle when present, otherwise by number (as text) and
     * series. Used by the situation query and the NFS-e by RPS query.
     */
    private TecnoSpeedResposta resolverNfseTecnoSpeed(IRps rps) throws IOException, TecnoSpeedException {
        if (rps.getHandleTecnoSpeed() != null) {
            return this.apiTecnoSpeed.resolverNfseTecnoSpeed(rps.getHandleTecnoSpeed().toString());
        }
        return this.apiTecnoSpeed.resolverNfseTecnoSpeed(rps.getNumeroRps().toString(), rps.getSerieRps());
    }
}
