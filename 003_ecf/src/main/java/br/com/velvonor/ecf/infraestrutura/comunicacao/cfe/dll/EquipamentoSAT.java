/*
 * Sends commands to a SAT device through a native library bound with JNA. The constructor loads
 * the library into dllInstance, and each command method then calls the matching native function,
 * passing the session number from getNumeroSessao() and, for most commands, the activation code
 * from SatFiscalHelper.getSat(). The native reply is a pointer to a NUL-terminated string, which
 * is read from offset 0. Most commands then hand that reply to processarRetorno along with a
 * TipoRetornoSatEnum that tells it how to read the response. getInstance shares one lazily built
 * object, but the public constructor can still build others.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.dll;

import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SatFiscalHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ProvedorCfeSATEnum;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.AbstractCFeSATService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.RetornoSAT;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

import org.apache.log4j.Logger;

/**
 * Classe encarregada de se comunicar com o equipamento SAT via DLL.
 */
public final class EquipamentoSAT extends AbstractCFeSATService {
    
    private static Logger log = Logger.getLogger(EquipamentoSAT.class);

    /**
     * Filled on the first getInstance call and returned from then on.
     */
    private static EquipamentoSAT instance = null;

    /**
     * JNA proxy over the native library. Every command method goes through it, so carregarDll must
     * have loaded it first.
     */
    private EquipamentoSATLibrary dllInstance;

    /**
     * Passes DLL_FABRICANTE as the provider to the base class, then loads the library at once, so
     * a new object can send commands right away.
     */
    public EquipamentoSAT() {
        super(ProvedorCfeSATEnum.DLL_FABRICANTE);
        carregarDll();
    }

    /**
     * Synchronized so that threads racing on the first call share one instance instead of each
     * building and loading its own.
     */
    public synchronized static EquipamentoSAT getInstance() {
        if (instance == null) {
            instance = new EquipamentoSAT();
        }
        return instance;
    }

    public void carregarDll() {
        try {
            // The library name comes from SatFiscalHelper.getDllSatAtivo(). Calling this method
            // again loads the library anew and replaces the proxy.
            dllInstance = Native.loadLibrary(SatFiscalHelper.getDllSatAtivo(), EquipamentoSATLibrary.class);
            log.debug("Carregando a DLL: " + dllInstance.toString());
        } catch (UnsatisfiedLinkError e) {
            // A missing or unloadable library is logged and shown to the user as an error status.
            // The error does not propagate, so the constructor still returns normally.
            log.error("Erro ao carregar a biblioteca nativa DLL", e);
            MessageHelper.openErrorStatus("Ocorreu um erro ao carregar as DLL's do SAT", e.getMessage());

        }
    }

    @Override
    public boolean isAtivo() throws CupomFiscalSATException {
        log.info("Verificando se o Equipamento SAT está ativo");
        // Uses consultarStr rather than consultar, so processarRetorno never checks the raw reply.
        // The device counts as active only when the reply contains the text 08000 anywhere.
        String resposta = consultarStr();
        return resposta.contains("08000");
    }

    @Override
    public void enviarCupomFiscal(String cupomFiscalXml) throws CupomFiscalSATException {
        log.info("Enviando comando EnviarDadosVenda para o equipamento SAT");
        // getString(0L) copies the native reply from offset 0 up to its first NUL byte, using
        // JNA's default string encoding.
        Pointer resposta = dllInstance.EnviarDadosVenda(this.getNumeroSessao(), SatFiscalHelper.getSat().getCodigoAtivacao(), cupomFiscalXml);
        processarRetorno(resposta.getString(0L), RetornoSAT.TipoRetornoSatEnum.EMITIR_CANCELAR_CUPOM);
    }

    @Override
    public void cancelarCupomFiscal(String chaveAcesso, String arquivoXml) throws CupomFiscalSATException {
        log.info("Enviando comando CancelarUltimaVenda para o equipamento SAT");
        // The access key is prefixed with CFe before it is sent, so a chaveAcesso of 123 goes out
        // as CFe123.
        Pointer resposta = dllInstance.CancelarUltimaVenda(getNumeroSessao(), SatFiscalHelper.getSat().getCodigoAtivacao(), "CFe" + chaveAcesso, arquivoXml);
        processarRetorno(resposta.getString(0L), RetornoSAT.TipoRetornoSatEnum.EMITIR_CANCELAR_CUPOM);
    }

    @Override
    public void consultar() throws CupomFiscalSATException {
        log.info("Enviando comando ConsultarSAT para o equipamento SAT");
        Pointer respostaPtr = dllInstance.ConsultarSAT(getNumeroSessao());
        // Processed with the GERAL return type, unlike the status query, which uses
        // CONSULTAR_STATUS_OPERACIONAL.
        processarRetorno(respostaPtr.getString(0L), RetornoSAT.TipoRetornoSatEnum.GERAL);
    }

    /**
     * Sends the same ConsultarSAT command as consultar but returns the reply text unprocessed, so
     * the reply's content never raises CupomFiscalSATException here.
     */
    public String consultarStr() {
        log.info("Enviando comando ConsultarSAT para o equipamento SAT");
        Pointer respostaPtr = dllInstance.ConsultarSAT(getNumeroSessao());
        return respostaPtr.getString(0L);
    }


    @Override
    public void consultarStatusOperacional() throws CupomFiscalSATException {
        log.info("Enviando comando ConsultarStatusOperacional para o equipamento SAT");
        Pointer resposta = dllInstance.ConsultarStatusOperacional(getNumeroSessao(), SatFiscalHelper.getSat().getCodigoAtivacao());
        processarRetorno(resposta.getString(0L), RetornoSAT.TipoRetornoSatEnum.CONSULTAR_STATUS_OPERACIONAL);
    }

    /**
     * Sends the same command as consultarStatusOperacional and processes the reply with the same
     * return type.
     */
    public void consultarStatusOperacionalSATSilent() throws CupomFiscalSATException {
        log.info("Enviando comando ConsultarStatusOperacional, silenciosamente, para o equipamento SAT");
        Pointer resposta = dllInstance.ConsultarStatusOperacional(getNumeroSessao(), SatFiscalHelper.getSat().getCodigoAtivacao());
        processarRetorno(resposta.getString(0L), RetornoSAT.TipoRetornoSatEnum.CONSULTAR_STATUS_OPERACIONAL);
    }

    @Override
    public String ativar() throws CupomFiscalSATException {
        log.info("Enviando comando AtivarSAT para o equipamento SAT");
        // Unlike the other commands, this one takes its activation code from
        // EmpresaHelper.getSATFiscal(). The certificate type code, the logged company's CNPJ and
        // its state id as an int UF code complete the call. The reply is returned without passing
        // through processarRetorno.
        Pointer respostaPtr = dllInstance.AtivarSAT(getNumeroSessao(), SatFiscalHelper.getSat().getTipoCertificado().getCodigo(),
                EmpresaHelper.getSATFiscal().getCodigoAtivacao(), EmpresaHelper.getEmpresaLogada().getCnpj(), EmpresaHelper.getEstadoEmpresaLogada().getId().intValue());
        return respostaPtr.getString(0L);
    }

    @Override
    public String comunicarCertificadoIcpBrasil() throws CupomFiscalSATException {
        log.info("Enviando comando ComunicarCertificadoICPBRASIL para o equipamento SAT");
        Pointer resposta = dllInstance.ComunicarCertificadoICPBRASIL(getNumeroSessao(), SatFiscalHelper.getSat().getCodigoAtivacao(),
                EmpresaHelper.getCertificadoEmpresaLogada().getAlias());
        // The reply is read into a String before processing so that it can be logged and returned.
        // processarRetorno then receives the Pointer itself rather than this text.
        String retornoSat = resposta.getString(0L);
        log.debug("Retorno do comando: " + retornoSat);
        processarRetorno(resposta, RetornoSAT.TipoRetornoSatEnum.GERAL);
        return retornoSat;
    }

    @Override
    public String configurarInterfaceDeRede(String dadosConfiguracao) throws CupomFiscalSATException {
        log.info("Enviando comando ConfigurarInterfaceDeRede para o equipamento SAT");
        Pointer resposta = dllInstance.ConfigurarInterfaceDeRede(this.getNumeroSessao(), SatFiscalHelper.getSat().getCodigoAtivacao(),
                dadosConfiguracao);
        String retornoSat = resposta.getString(0L);
        log.debug("Retorno do comando: " + retornoSat);
        // Follows the same pattern as comunicarCertificadoIcpBrasil: processarRetorno checks the
        // Pointer with the GERAL type, and the text read above is what the method returns.
        processarRetorno(resposta, RetornoSAT.TipoRetornoSatEnum.GERAL);
        return retornoSat;
    }

    @Override
    public void inicializar() throws CupomFiscalSATException {
    }

    @Override
    public String desinicializar() throws CupomFiscalSATException {
        return null;
    }

    @Override
    public String associarAssinatura(String cnpj, String assinatura) throws CupomFiscalSATException {
        return null;
    }

    @Override
    public String atualizarSoftware() throws CupomFiscalSATException {
        return null;
    }

    @Override
    public String bloquear() throws CupomFiscalSATException {
        return null;
    }

    @Override
    public String debloquear() throws CupomFiscalSATException {
        return null;
    }

    @Override
    public String trocarCodigoAtivacao(String codigoAtivacao, String opcao, String novoCodigo) throws CupomFiscalSATException {
        return null;
    }

    @Override
    public String consultarNumeroSessao(String numeroSessao) throws CupomFiscalSATException {
        return null;
    }

    @Override
    public String extrairLogs(String caminhoArquivo) throws CupomFiscalSATException {
        log.info("Enviando comando ConsultarStatusOperacional para o equipamento SAT");
        Pointer resposta = dllInstance.ExtrairLogs(this.getNumeroSessao(), SatFiscalHelper.getSat().getCodigoAtivacao());
        String retornoSat = resposta.getString(0L);
        log.debug("Retorno do comando: " + retornoSat);
        // Checked with the EXTRAIR_LOG return type. The text read before processing is what the
        // method returns.
        processarRetorno(resposta, RetornoSAT.TipoRetornoSatEnum.EXTRAIR_LOG);
        return retornoSat;
    }

    @Override
    public String criarCupomFiscal(String arquivoIni) throws CupomFiscalSATException {
        return null;
    }

    @Override
    public void criarEnviarCupomFiscal(String arquivoIni) throws CupomFiscalSATException {
    }

    @Override
    public String testeFimAFim(String arquivoXmlVenda) throws CupomFiscalSATException {
        return null;
    }

    @Override
    public boolean conectar() throws CupomFiscalSATException {
        return false;
    }

}
