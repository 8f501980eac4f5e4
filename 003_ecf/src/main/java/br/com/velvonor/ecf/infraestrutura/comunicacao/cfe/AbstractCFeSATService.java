/*
 * Turns the pipe-separated text that a SAT fiscal device returns, through the ACBr monitor or the
 * maker's library, into a RetornoSAT, and picks the CF-e builder that matches the provider and the
 * configured SAT version. A caller runs a device command and then calls processarRetorno. That
 * method splits the reply into the shared field linha, fills the common fields of a fresh
 * retornoSAT, and hands off to one private routine chosen by the reply type; each routine reads
 * further fixed positions from the same array. Both fields are replaced on every call, so
 * getRetornoSAT and mensagemPadraoRetorno only reflect the last reply processed. The IComandosSAT
 * commands themselves are left to concrete subclasses.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cfe;

import br.com.velvonor.ecf.aplicacao.cfe.ConstrutorCfeAbstract;
import br.com.velvonor.ecf.aplicacao.cfe.ConstrutorCfeAcbr;
import br.com.velvonor.ecf.aplicacao.cfe.ConstrutorCfeV007;
import br.com.velvonor.ecf.aplicacao.cfe.ConstrutorCfeV008;
import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ProvedorCfeSATEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns.EstadoOperacaoEquipamentoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns.InterfaceRedeSatEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns.StatusRedeSATEnum;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.RetornoSAT.TipoRetornoSatEnum;

import com.sun.jna.Pointer;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public abstract class AbstractCFeSATService implements IComandosSAT {

    private Logger log = Logger.getLogger(AbstractCFeSATService.class);
    protected static final String PIPE = "|";

    /**
     * Result of the last processarRetorno call. It is null until the first call, which
     * mensagemPadraoRetorno reports as an equipment error.
     */
    protected RetornoSAT retornoSAT = null;
    protected ProvedorCfeSATEnum provedor;
    /**
     * Fields of the last reply after splitting on the pipe. The private processarRetorno* routines
     * read them by fixed position, so processarRetorno must fill this array before any of them
     * runs.
     */
    protected String[] linha = null;

    public AbstractCFeSATService(ProvedorCfeSATEnum provedor) {
        this.provedor = provedor;
    }

    /**
     * ACBR_MONITOR always gets the ACBr builder, whatever the SAT version. For other providers,
     * the logged company's SAT version picks V007 or V008, and any other value falls back to V007.
     * Each call returns a new builder.
     */
    public ConstrutorCfeAbstract getConstrutor() {

        if (provedor.equals(ProvedorCfeSATEnum.ACBR_MONITOR)) {
            return new ConstrutorCfeAcbr();
        }

        switch (PreferenciaHelper.getPreferenciaEmpresaLogada().getVersaoSat()) {
            case VERSAO_007:
                return new ConstrutorCfeV007();

            case VERSAO_008:
                return new ConstrutorCfeV008();

            default:
                return new ConstrutorCfeV007();
        }

    }

    /**
     * nextInt(1000000) yields 0 to 999999, which is left-padded to six digits, so 4217 becomes
     * "004217". Numbers are not tracked, so a value may repeat between calls.
     */
    public String getNumeroSessao() {

        // número de sessão com 6 dígitos
        Integer numero = new Random().nextInt(1000000);
        return StringUtils.leftPad(numero.toString(), 6, "0");

    }

    public void processarRetorno(Pointer retorno, TipoRetornoSatEnum tipoRetorno) throws CupomFiscalSATException {

        // Reads the native reply as a NUL-terminated string starting at offset 0, then parses it
        // like any text reply.
        processarRetorno(retorno.getString(0), tipoRetorno);
    }

    public void processarRetorno(String retorno, TipoRetornoSatEnum tipoRetorno) throws CupomFiscalSATException {

        log.info("Retorno do SAT sem processamento [antes de iniciar a separação]: " + retorno);
        log.info("Iniciado processamento do retorno do SAT");

        // Must come before any positional read; on ACBr the reply is first cut down to the part
        // after the RetornoStr= marker.
        linha = obterLinhasRetorno(retorno);
        log.debug("Retorno do SAT, quantidade de linhas [" + linha.length + "]");

        // A new object per reply, so no field from an earlier reply carries over.
        retornoSAT = new RetornoSAT();

        // retorno específico para consulta quando provedor = ACBRMonitor
        if (provedor.equals(ProvedorCfeSATEnum.ACBR_MONITOR) && linha.length == 1
                && tipoRetorno.equals(TipoRetornoSatEnum.CONSULTAR_STATUS_OPERACIONAL)) {
            // A single-field ACBr status reply has no pipes, so positional parsing is skipped and
            // the whole raw text goes to the importer.
            processarRetornoConsultaStatusAcbr(retorno);
            return;
        }

        // CONSULTAR_SAT replies are always read as session, code and message, whatever the field
        // count, so they need at least three fields.
        if (tipoRetorno.equals(TipoRetornoSatEnum.CONSULTAR_SAT)) {
            // nesses casos são uma correção do campo codigo erro
            retornoSAT.setNumeroSessao(linha[0]);
            retornoSAT.setCodigo(linha[1]);
            retornoSAT.setMensagem(linha[2]);

            log.info("Retorno do SAT processado com sucesso");
            log.debug("Retorno do SAT (03 linhas): "
                    + "Número Sessão[" + retornoSAT.getNumeroSessao() + "], "
                    + "Código[" + retornoSAT.getCodigo() + "] "
                    + "Mensagem[" + retornoSAT.getMensagem() + "]");
            return;
        }

        // Any other three-field reply has no error-code field, so "a|b|c" gives session a, code b,
        // message c.
        if (linha.length == 3) {
            // nesses casos são uma correção do campo codigo erro
            retornoSAT.setNumeroSessao(linha[0]);
            retornoSAT.setCodigo(linha[1]);
            retornoSAT.setMensagem(linha[2]);

            log.info("Retorno do SAT processado com sucesso");
            log.debug("Retorno do SAT (03 linhas): "
                    + "Número Sessão[" + retornoSAT.getNumeroSessao() + "], "
                    + "Código[" + retornoSAT.getCodigo() + "] "
                    + "Mensagem[" + retornoSAT.getMensagem() + "]");
            return;
        }

        // codigo erro resposta
        retornoSAT.setNumeroSessao(linha[0]);
        retornoSAT.setCodigo(linha[1]);
        retornoSAT.setCodigoErro(linha[2]);
        retornoSAT.setMensagem(linha[3]);

        // codigo sefaz e mensagem
        // nem toda rotina possui código da sefaz
        if (linha.length > 4 && StringUtils.isNotEmpty(linha[4])) {
            retornoSAT.setCodigoSefaz(linha[4]);
            retornoSAT.setMensagemSefaz(linha.length > 5 ? linha[5] : "");
        }

        // The reply type decides which extra positions are read past the common ones; types not
        // listed here stop at the common fields.
        if (tipoRetorno.equals(TipoRetornoSatEnum.EMITIR_CANCELAR_CUPOM)) {
            processarRetornoEmissao();
        }

        if (tipoRetorno.equals(TipoRetornoSatEnum.EXTRAIR_LOG)) {
            processarRetornoExtrairLog();
        }

        if (tipoRetorno.equals(TipoRetornoSatEnum.CONSULTAR_STATUS_OPERACIONAL)) {
            processarRetornoConsultaStatusSat();
        }

        log.info("Retorno do SAT processado com sucesso");
    }

    /**
     * Shows an error dialog when no reply has been processed yet, and otherwise an information
     * dialog with the last reply's message.
     */
    public void mensagemPadraoRetorno() {

        if (retornoSAT == null) {
            MessageHelper.openError("Ocorreu um erro ao Consultar o SAT. Verifique o equipamento!");
            return;
        }

        StringBuilder mensagem = new StringBuilder();
        mensagem.append("Retorno do SAT:").append("\n").append(retornoSAT.getMensagem());

        MessageHelper.openInformation(mensagem.toString());

    }

    public RetornoSAT getRetornoSAT() {
        return retornoSAT;
    }

    /**
     * More than six fields means the reply carries the document. Positions 6 to 11 are, in order:
     * Base64 XML, a yyyyMMddHHmmss timestamp, access key, total, recipient CPF/CNPJ and QR Code
     * signature, so twelve fields are needed. If the date fails to parse, the error is logged, the
     * event time stays unset, and the remaining fields are still filled.
     */
    private void processarRetornoEmissao() {

        if (linha.length > 6) {
            log.debug("Houve sucesso na emissão/cancelamento, ou seja, o retorno possui o XML");

            try {
                byte[] base64 = Base64.decodeBase64(linha[6]);
                // Base64 decoding yields raw bytes, and they are read as ISO-8859-1 text.
                String conteudoXml = new String(base64, StandardCharsets.ISO_8859_1);
                retornoSAT.setConteudoXml(conteudoXml);
                retornoSAT.setDataHoraEvento(FormatterHelper.parseDataMask(linha[7], "yyyyMMddHHmmss"));
            } catch (ParseException e) {
                log.error("Não foi possível converter a data", e);
            }

            // replaceAll strips every "CFe" in the field, so "CFe3519..." keeps only the digits.
            retornoSAT.setChaveAcesso(linha[8].replaceAll("CFe", ""));
            // Trimmed first because BigDecimal rejects surrounding spaces; any non-numeric text
            // throws NumberFormatException.
            retornoSAT.setValorTotalCfe(new BigDecimal(StringUtils.trim(linha[9])));
            retornoSAT.setCpfCnpjDestinatario(linha[10]);
            String assinatura = linha[11];
            // replaceAll treats the separator as a regex; on Windows this is "\r\n", which matches
            // literally.
            assinatura = assinatura.replaceAll(System.lineSeparator(), "");
            // Drops anything appended after the signature, checking "Arquivo=" first and then
            // "XML=", so "abcArquivo=x" becomes "abc".
            if (assinatura.contains("Arquivo=")) {
                assinatura = assinatura.substring(0, assinatura.indexOf("Arquivo="));
            } else if (assinatura.contains("XML=")) {
                assinatura = assinatura.substring(0, assinatura.indexOf("XML="));
            }

            retornoSAT.setAssinaturaQrCode(assinatura);

            log.debug("Retorno do SAT (PROCESSADO COMPLETO): "+System.lineSeparator() + "Número Sessão[" + retornoSAT.getNumeroSessao() + "] "+System.lineSeparator()
                    + "Código[" + retornoSAT.getCodigo() + "] "+System.lineSeparator()
                    + "Mensagem[" + retornoSAT.getMensagem() + "] "+System.lineSeparator()
                    + "Código SEFAZ[" + retornoSAT.getCodigoSefaz() + "] "+System.lineSeparator()
                    + "Mensagem SEFAZ[" + retornoSAT.getMensagemSefaz() + "] "+System.lineSeparator()
                    + "Conteúdo XML[" + retornoSAT.getConteudoXml() + "] "+System.lineSeparator()
                    + "Data/Hora Emissão[" + retornoSAT.getDataHoraEvento() + "] "+System.lineSeparator()
                    + "Chave de Acesso[" + retornoSAT.getChaveAcesso() + "] "+System.lineSeparator()
                    + "Valor Total CF-e[" + retornoSAT.getValorTotalCfe() + "] "+System.lineSeparator()
                    + "CPF/CNPJ Destinatário[" + retornoSAT.getCpfCnpjDestinatario() + "] "+System.lineSeparator()
                    + "Assinatura QR Code[" + retornoSAT.getAssinaturaQrCode() + "] "
            );

        } else {

            log.debug("Retorno do SAT (PROCESSADO): "+System.lineSeparator() + "Número Sessão[" + retornoSAT.getNumeroSessao() + "] "+System.lineSeparator()
                    + "Código[" + retornoSAT.getCodigo() + "] "+System.lineSeparator()
                    + "Código de Erro[" + retornoSAT.getCodigoErro() + "] "+System.lineSeparator()
                    + "Mensagem[" + retornoSAT.getMensagem() + "] "+System.lineSeparator()
                    + "Código SEFAZ[" + retornoSAT.getCodigoSefaz() + "] "+System.lineSeparator()
                    + "Mensagem SEFAZ[" + retornoSAT.getMensagemSefaz() + "] "
            );
        }

    }

    /**
     * More than five fields means the status fields follow the common ones. Positions 5 to 27 are
     * mapped in order, so 28 fields are needed. valueOf throws IllegalArgumentException for an
     * unknown network type or status name. A date parse failure is logged and leaves
     * statusOperacional unset, because it is assigned only as the last step.
     */
    private void processarRetornoConsultaStatusSat() throws CupomFiscalSATException {

        if (linha.length > 5) {
            log.debug("Houve sucesso na consulta de status operacional, ou seja, o retorno possui os campos extras");

            RetornoConsultaStatusOperacionalSAT retornoConsulta = new RetornoConsultaStatusOperacionalSAT();
            try {
                retornoConsulta.setNumeroSerie(linha[5]);
                retornoConsulta.setTipoRede(InterfaceRedeSatEnum.valueOf(linha[6]));
                retornoConsulta.setIp(linha[7]);
                retornoConsulta.setMac(linha[8]);
                retornoConsulta.setMascara(linha[9]);
                retornoConsulta.setGateway(linha[10]);
                retornoConsulta.setDnsPrimario(linha[11]);
                retornoConsulta.setDnsSecundario(linha[12]);
                // Only the network status is trimmed before the enum lookup, so it may carry
                // padding that the other enum field must not have.
                retornoConsulta.setStatusRede(StatusRedeSATEnum.valueOf(linha[13].trim()));
                retornoConsulta.setNivelBateria(linha[14]);
                retornoConsulta.setMemoriaTotal(linha[15]);
                retornoConsulta.setMemoriaUsada(linha[16]);
                retornoConsulta.setDataHoraConsulta(FormatterHelper.parseDataMask(linha[17], "yyyyMMddHHmmss"));
                retornoConsulta.setVersaoSoftwareBasico(linha[18]);
                retornoConsulta.setVersaoLayoutXml(linha[19]);
                retornoConsulta.setUltimoCfeEmitido(linha[20]);
                retornoConsulta.setSequenciarInicial(linha[21]);
                retornoConsulta.setSequencialFinal(linha[22]);
                retornoConsulta.setDataHoraUltimoCfe(FormatterHelper.parseDataMask(linha[23],
                        "yyyyMMddHHmmss"));
                retornoConsulta.setDataHoraUltimaComunicacaoSefaz(
                        FormatterHelper.parseDataMask(linha[24],
                                "yyyyMMddHHmmss"));
                // Certificate dates carry only the day, so they use yyyyMMdd rather than the full
                // timestamp mask.
                retornoConsulta.setEmissaoCertificado(FormatterHelper.parseDataMask(linha[25],
                        "yyyyMMdd"));
                retornoConsulta.setVencimentoCertificado(FormatterHelper.parseDataMask(linha[26],
                        "yyyyMMdd"));
                // This field holds a numeric code, so it is looked up by code rather than through
                // valueOf.
                retornoConsulta.setEstadoOperacao(EstadoOperacaoEquipamentoSATEnum.buscarPorCodigo(linha[27]));
                retornoSAT.setStatusOperacional(retornoConsulta);
            } catch (ParseException e) {
                log.error("Não foi possível converter a data", e);
            }
        } else {

            log.debug("Retorno do SAT (PROCESSADO): "+System.lineSeparator() + "Número Sessão[" + retornoSAT.getNumeroSessao() + "] "+System.lineSeparator()
                    + "Código[" + retornoSAT.getCodigo() + "] "+System.lineSeparator()
                    + "Mensagem[" + retornoSAT.getMensagem() + "] "+System.lineSeparator()
                    + "Código SEFAZ[" + retornoSAT.getCodigoSefaz() + "] "+System.lineSeparator()
                    + "Mensagem SEFAZ[" + retornoSAT.getMensagemSefaz() + "] ");
        }

        log.info("Retorno do SAT processado com sucesso");
    }

    /**
     * The full raw reply becomes the message, and RetornoConsultaImporter builds the status from
     * it. If a date fails to parse, the message is kept and the status stays unset.
     */
    private void processarRetornoConsultaStatusAcbr(String retorno) {
        log.info("Retorno do SAT sem processamento [antes de iniciar a separação]: " + retorno);
        log.info("Iniciado processamento do retorno do SAT");

        retornoSAT.setMensagem(retorno);

        try {
            retornoSAT.setStatusOperacional(RetornoConsultaImporter.importarRetorno(retorno));
        } catch (ParseException e) {
            log.error("Não foi possível converter a data", e);
        }

        log.info("Retorno do SAT processado com sucesso");
    }

    /**
     * Position 5 holds the Base64 log. It is stored in the same XML field that emission uses, and
     * callers read it from there.
     */
    private void processarRetornoExtrairLog() throws CupomFiscalSATException {
        log.debug("O retorno é completo. Relativo a operações de emissão ou cancelamento");

        if (linha.length > 5) {
            log.debug("Houve sucesso na emissão/cancelamento, ou seja, o retorno possui o XML");

            byte[] base64 = Base64.decodeBase64(linha[5]);
            String conteudoXml = new String(base64, StandardCharsets.ISO_8859_1);
            retornoSAT.setConteudoXml(conteudoXml);

            log.debug("Retorno do SAT (PROCESSADO COMPLETO): "+System.lineSeparator() + "Número Sessão[" + retornoSAT.getNumeroSessao() + "] "+System.lineSeparator()
                    + "Código[" + retornoSAT.getCodigo() + "] "+System.lineSeparator()
                    + "Mensagem[" + retornoSAT.getMensagem() + "] "+System.lineSeparator()
                    + "Código SEFAZ[" + retornoSAT.getCodigoSefaz() + "] "+System.lineSeparator()
                    + "Mensagem SEFAZ[" + retornoSAT.getMensagemSefaz() + "] "+System.lineSeparator()
                    + "Conteúdo arquivo log[" + retornoSAT.getConteudoXml() + "] "+System.lineSeparator()
            );

        } else {

            log.debug("Retorno do SAT (PROCESSADO): "+System.lineSeparator() + "Número Sessão[" + retornoSAT.getNumeroSessao() + "] "+System.lineSeparator()
                    + "Código[" + retornoSAT.getCodigo() + "] "+System.lineSeparator()
                    + "Mensagem[" + retornoSAT.getMensagem() + "] "+System.lineSeparator()
                    + "Código SEFAZ[" + retornoSAT.getCodigoSefaz() + "] "+System.lineSeparator()
                    + "Mensagem SEFAZ[" + retornoSAT.getMensagemSefaz() + "] ");
        }

        log.info("Retorno do SAT processado com sucesso");
    }

    /**
     * String.split drops trailing empty strings, so "1|2||" yields two fields; positions the
     * routines expect may be missing when the device leaves them blank.
     */
    private String[] obterLinhasRetorno(String retorno) throws CupomFiscalSATException {
        if (provedor.equals(ProvedorCfeSATEnum.ACBR_MONITOR)) {
            retorno = limparRetorno(retorno);
        }

        String linha[] = retorno.split("[\\|]");

        if (linha == null) {
            log.debug("O retorno do SAT é inválido.");
            throw new CupomFiscalSATException("O retorno do SAT é inválido!");
        }

        return linha;
    }

    /**
     * Keeps the text after the first "RetornoStr=", so "OK RetornoStr=1|2" becomes "1|2". replace
     * removes every later copy of the marker too, and a reply without the marker is returned
     * unchanged.
     */
    private String limparRetorno(String retorno) {
        String delimitadorRetorno = "RetornoStr=";

        if (retorno.contains(delimitadorRetorno)) {
            log.debug("Removendo conteúdo inutil gerado no retorno do ACBrMonitor");

            String subretorno = retorno.substring(retorno.indexOf(delimitadorRetorno), retorno.length());
            return subretorno.replace(delimitadorRetorno, "");
        } else {
            return retorno;
        }
    }
}
