package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.helpers;

import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.TecnoSpeedAuthenticationException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.TecnoSpeedCertStoreException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.TecnoSpeedCheckParamsException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.TecnoSpeedException;
import br.com.velvonor.emissornfse.shared.retorno.TecnoSpeedListaRespostas;
import br.com.velvonor.emissornfse.shared.retorno.TecnoSpeedResposta;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class RetornoTecnoSpeedHelper {

    private static Logger logger = Logger.getLogger(RetornoTecnoSpeedHelper.class);
    /**
     * Filled by verificaExcecaoRetorno with the comma-separated fields of the last response; every
     * parser reads it only after that call.
     */
    private static String[] tsResposta;

    /**
     * Classe com métodos utilitários em relação ao retorno do SaaS.
     */
    private RetornoTecnoSpeedHelper() {
        // Only static methods are used, so construction is refused.
        throw new IllegalStateException("Utility class");
    }

    /**
     * Trata string de resposta e retorna objeto de resposta.
     *
     * @param retorno Retorno do SaaS no momento que o lote é adicionado
     * @return Objeto com informações.
     * @throws TecnoSpeedException Caso exista um erro no retorno de envio do SaaS
     */
    public static synchronized TecnoSpeedResposta getRespostaEnvio(String retorno) throws TecnoSpeedException {
        // Validar se já existe uma exceção para ser lançada
        verificaExcecaoRetorno(retorno);

        // Starts as REJEITADA; only the two messages checked below change it, so any other text
        // stays rejected.
        TecnoSpeedResposta tecnoSpeedResposta = new TecnoSpeedResposta(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.REJEITADA);

        // Fields are handle, lot number, NFS-e number and message; a non-numeric handle or lot
        // throws NumberFormatException.
        tecnoSpeedResposta.setHandle(Long.valueOf(tsResposta[0]));
        tecnoSpeedResposta.setNumeroLote(Long.valueOf(tsResposta[1]));
        tecnoSpeedResposta.setNumeroNfse(FormatterHelper.parseStringToLong(tsResposta[2]));
        // The message is the fourth field, so any comma inside it would be split off; the SaaS
        // sends ";" as "\delimiter" instead.
        tecnoSpeedResposta.setMensagem(removerDelimiterMensagem(tsResposta[3]));

        if (tecnoSpeedResposta.getMensagem().contains("RPS Autorizada com sucesso")) {
            tecnoSpeedResposta.setSituacao(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.AUTORIZADA);
        }

        // Checked after the authorized text, so a message with both texts ends as ENVIADA.
        if (tecnoSpeedResposta.getMensagem().contains("Lote ainda em processamento")) {
            tecnoSpeedResposta.setSituacao(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.ENVIADA);
        }

        return tecnoSpeedResposta;
    }

    /**
     * Trata string de resposta do resolve e cria objeto de resposta.
     *
     * @param retorno String com o retorno do resolver
     * @return Objeto populado com retorno
     * @throws TecnoSpeedException Caso exista um erro no retorno do resolve do SaaS
     */
    public static synchronized TecnoSpeedResposta getRespostaResolve(String retorno) throws TecnoSpeedException {
        // Validar se já existe uma exceção para ser lançada
        verificaExcecaoRetorno(retorno);

        // Starts as SUCESSO and keeps it when no known word appears in the message.
        TecnoSpeedResposta tecnoSpeedResposta = new TecnoSpeedResposta(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.SUCESSO);

        tecnoSpeedResposta.setHandle(Long.valueOf(tsResposta[0]));
        tecnoSpeedResposta.setNumeroLote(Long.valueOf(tsResposta[1]));
        tecnoSpeedResposta.setNumeroNfse(FormatterHelper.parseStringToLong(tsResposta[2]));
        tecnoSpeedResposta.setMensagem(removerDelimiterMensagem(tsResposta[3]));

        // Matching ignores case, so "rejeitada" also covers the exact server text after it.
        if (tecnoSpeedResposta.getMensagem().toLowerCase().contains("rejeitada") || tecnoSpeedResposta.getMensagem().contains("Nota Rejeitada Pelo Servidor")) {
            tecnoSpeedResposta.setSituacao(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.REJEITADA);
        }

        // Runs after the rejected check, so a message holding both words ends as AUTORIZADA.
        if (tecnoSpeedResposta.getMensagem().toLowerCase().contains("autorizada") || tecnoSpeedResposta.getMensagem().contains("RPS Autorizada com sucesso")) {
            tecnoSpeedResposta.setSituacao(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.AUTORIZADA);
        }

        // Last check wins: "Lote ainda em processamento" overrides either earlier state.
        if (tecnoSpeedResposta.getMensagem().contains("Lote ainda em processamento")) {
            tecnoSpeedResposta.setSituacao(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.ENVIADA);
        }

        return tecnoSpeedResposta;
    }

    /**
     * Converte a string no retorno do SaaS em um objeto. Caso tenha ocorrido algum erro, verifica-se o retorno e dispara a exceção apropriada.
     *
     * @param retorno retorno do SaaS
     * @return Objeto que foi instanciado com o tratamento do retorno do SaaS
     * @throws TecnoSpeedException Caso exista um erro no retorno do tipo de descarte do SaaS
     */
    public static synchronized TecnoSpeedResposta getRespostaDescarte(String retorno) throws TecnoSpeedException {
        // Stays null when the first field lacks "OK"; callers get null rather than an exception in
        // that case.
        TecnoSpeedResposta tecnoSpeedResposta = null;

        // Validar se já existe uma exceção para ser lançada
        verificaExcecaoRetorno(retorno);

        // Exception responses were already thrown by verificaExcecaoRetorno, so only the OK check
        // is needed here.
        if (tsResposta[0].contains("OK")) {
            tecnoSpeedResposta = new TecnoSpeedResposta(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.SUCESSO);
            tecnoSpeedResposta.setMensagem(tsResposta[1]);
        }

        return tecnoSpeedResposta;
    }

    /**
     * Trata retorno de consulta e verifica se é necessário disparar alguma exceção do tipo específica. Caso contrário retorna o objeto.
     *
     * @param inputStream Retorno do SaaS no momento que o lote é consultado
     * @return Objeto com informações.
     * @throws TecnoSpeedException Caso exista um erro no retorno de consulta do SaaS
     */
    public static TecnoSpeedListaRespostas getRespostaConsulta(InputStream inputStream) throws TecnoSpeedException, IOException {

        TecnoSpeedListaRespostas tecnoSpeedRespostas = new TecnoSpeedListaRespostas();

        // Read as ISO-8859-1 so accented messages decode as single bytes; each line is one record.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1))) {
            String line;
            while ((line = reader.readLine()) != null) {
                logger.debug("Retorno da API [processando]: " + line);
                // This text marks an empty result; stopping here keeps it from being parsed as a
                // record.
                if (line.contains("Nenhum registro encontrado")) {
                    break;
                }

                // One record per line; an exception line stops the whole read by throwing
                // TecnoSpeedException.
                TecnoSpeedResposta resposta = getRespostaConsulta(line);
                tecnoSpeedRespostas.addResposta(resposta);
            }
        } catch (IllegalStateException ex){
            logger.error("Ocorreu um erro ao ler o retorno da consulta do SaaS", ex);
            // An IllegalStateException from a line is rethrown as IOException with the same
            // message and cause.
            throw new IOException(ex.getMessage(), ex.getCause());
        }

        return tecnoSpeedRespostas;
    }

    /**
     * Trata retorno de consulta e verifica se é necessário disparar alguma exceção do tipo específica. Caso contrário retorna o objeto.
     *
     * @param retorno Retorno do SaaS no momento que o lote é consultado
     * @return Objeto com informações.
     * @throws TecnoSpeedException Caso exista um erro no retorno de consulta do SaaS
     */
    public static synchronized TecnoSpeedResposta getRespostaConsulta(String retorno) throws TecnoSpeedException {
        // Validar se já existe uma exceção para ser lançada
        verificaExcecaoRetorno(retorno);

        TecnoSpeedResposta tecnoSpeedResposta = new TecnoSpeedResposta(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.SUCESSO);

        // Handle, RPS and NFS-e numbers may be empty in a consultation record and are then left
        // unset.
        if (StringUtils.isNotEmpty(tsResposta[0])) {
            tecnoSpeedResposta.setHandle(Long.valueOf(tsResposta[0]));
        }
        tecnoSpeedResposta.setNumeroLote(Long.valueOf(tsResposta[1]));
        if (StringUtils.isNotEmpty(tsResposta[2])) {
            tecnoSpeedResposta.setNumeroRps(Long.valueOf(tsResposta[2]));
        }
        if (StringUtils.isNotEmpty(tsResposta[3])) {
            tecnoSpeedResposta.setNumeroNfse(Long.valueOf(tsResposta[3]));
        }
        // The situation text must equal an enum constant name exactly, or valueOf throws
        // IllegalArgumentException.
        tecnoSpeedResposta.setSituacao(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.valueOf(tsResposta[4]));
        tecnoSpeedResposta.setMensagem(removerDelimiterMensagem(tsResposta[5]));
        // Field 6 is skipped; fields 7 to 10 are protocol, emission date, authorization date and
        // registration date.
        tecnoSpeedResposta.setNumeroProtocolo(tsResposta[7]);
        tecnoSpeedResposta.setDataEmissaoNfse(FormatterHelper.formatterStringToDate(tsResposta[8]));
        tecnoSpeedResposta.setDataAutorizacao(FormatterHelper.formatterStringToDate(tsResposta[9]));
        tecnoSpeedResposta.setDataCadastroManagerSaas(FormatterHelper.formatterStringToDate(tsResposta[10]));

        // Cancellation date and verification code are read only for AUTORIZADA or CANCELADA
        // records, so other records may have fewer fields.
        if (TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.AUTORIZADA.equals(tecnoSpeedResposta.getSituacao()) || TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.CANCELADA.equals(tecnoSpeedResposta.getSituacao())) {
            tecnoSpeedResposta.setDataCancelamento(FormatterHelper.formatterStringToDate(tsResposta[11]));
            if (StringUtils.isNotEmpty(tsResposta[12])) {
                tecnoSpeedResposta.setCodigoVerificacaoNfse(tsResposta[12]);
            }
        }

        return tecnoSpeedResposta;
    }

    /**
     * Trata string de resposta do cancelamento retornada pelo SaaS.
     *
     * @param retorno Retorno do SaaS no momento que realiza o cancelamento
     * @return Objeto com informações.
     * @throws TecnoSpeedException Caso exista um erro no retorno de cancelamento do SaaS
     */
    public static synchronized TecnoSpeedResposta getRespostaCancelar(String retorno) throws TecnoSpeedException {
        // Validar se já existe uma exceção para ser lançada
        verificaExcecaoRetorno(retorno);

        TecnoSpeedResposta tecnoSpeedResposta = new TecnoSpeedResposta(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.CANCELADA);

        // Cancel fields differ in order from the others: handle, NFS-e number, protocol, message.
        tecnoSpeedResposta.setHandle(Long.valueOf(tsResposta[0]));
        tecnoSpeedResposta.setNumeroNfse(FormatterHelper.parseStringToLong(tsResposta[1]));
        tecnoSpeedResposta.setNumeroProtocolo(tsResposta[2]);
        tecnoSpeedResposta.setMensagem(removerDelimiterMensagem(tsResposta[3]));

        return tecnoSpeedResposta;
    }

    /**
     * No retorno quando houver algum erro existir uma exceção ser não apresenta OK o tratamento do retorno é diferente, sendo assim, é necessário realizar essas
     * verificações.
     *
     * @param retorno Retorno que o SaaS retornou
     * @throws TecnoSpeedException Dependendo do erro do retorno te SaaS, existem exceções diferentes
     */
    private static void verificaExcecaoRetorno(String retorno) throws TecnoSpeedException {
        // Splits on every comma; empty fields between commas and trailing empty ones are all
        // kept.
        tsResposta = retorno.split(",", -1);

        logger.info("Verificando se houve uma exceção no retorno do SaaS");
        // An exception response has "EXCEPTION" in the first field, the exception name in the
        // second and its message in the third.
        if (tsResposta[0].contains("EXCEPTION")) {
            String exception = tsResposta[1];

            // Known names map to specific exceptions; any other name becomes a generic
            // TecnoSpeedException carrying the third field.
            if (exception.contains("EspdAPIWebAuthenticationException")) {
                throw new TecnoSpeedAuthenticationException();
            } else if (exception.contains("EspdManNFSeCheckParamsException")) {
                throw new TecnoSpeedCheckParamsException(tsResposta[2]);
            } else if (exception.contains("EspdCertStoreException")) {
                throw new TecnoSpeedCertStoreException();
            } else {
                throw new TecnoSpeedException(tsResposta[2]);
            }
        }
    }

    private static String removerDelimiterMensagem(String mensagem) {
        // Restores the ";" that the SaaS escapes as the literal text "\delimiter".
        return mensagem.replace("\\delimiter", ";");
    }
}
