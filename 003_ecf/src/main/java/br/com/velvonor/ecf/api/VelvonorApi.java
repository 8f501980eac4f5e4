/*
 * Client for a vendor REST API. It logs in and out with a token, sends company data, usage
 * activity, error reports and screen accesses, and queries blocking and test status, boletos,
 * pending updates and product lookups. Calls other than login and logout send an Authorization
 * value made by hashing the current date, built lazily by getHeader or getHeaderV3, whose Accept
 * header picks the v2 or v3 media type. Send methods return early when the support api mode
 * property is set. They record failures by logging and appending to the inherited erros list
 * instead of throwing, so callers read erros afterwards.
 */
package br.com.velvonor.ecf.api;

import br.com.velvonor.boletos.util.Helper;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.LimparPluginsAntigosVelvoNor;
import br.com.velvonor.ecf.aplicacao.helpers.MD5Helper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ibm.icu.text.SimpleDateFormat;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;

public class VelvonorApi extends ApiAbstract {

    /**
     * Sent as the system value in company updates, activity posts and the blocked and testing
     * queries.
     */
    public static final String SISTEMA_API = "GOURMET";
    private static final String AUTHORIZATION = "Authorization";
    private static final String ACCEPT = "Accept";
    private static final String APPLICATION_VND_VELVONOR_V3 = "application/vnd.velvonor.v3";
    private static final String APPLICATION_VND_VELVONOR_V2 = "application/vnd.velvonor.v2";
    /**
     * Every endpoint below is built from this base by concatenation, so changing it moves all
     * calls.
     */
    private static final String URL_API 			= "http://api.vendor.example/";
    private static final String URL_API_COMPANIES 		= URL_API.concat("companies/");
    private static final String URL_API_ACTIVITIES 		= URL_API.concat("activities/");
    private static final String URL_API_ERROR_TASKS 	= URL_API.concat("error_tasks/");
    private static final String URL_API_ACESSOS_TELAS 	= URL_API.concat("acessos_telas/");

    private Logger log = Logger.getLogger(getClass());

    /**
     * Set from auth_token by a successful efetuarLogin and cleared by a 204 from deslogar; in the
     * shown code only the logout header reads it.
     */
    private String token;
    /**
     * Filled on first header build and then reused for the object's lifetime, so the date it
     * encodes is the date of first use unless generateSecreteCode is called again.
     */
    private String secreteCode;

    /**
     * Sends the session form fields with no extra headers. On 200 it stores auth_token; on any
     * other status it appends the body's errors text.
     */
    public void efetuarLogin() {
        String url = URL_API.concat("users/sign_in");
        List<NameValuePair> urlParameters = Lists.newArrayList();
        urlParameters.add(new BasicNameValuePair("session[email]", "usuario@empresa.example"));
        urlParameters.add(new BasicNameValuePair("session[password]", "<PASSWORD>"));
        try {
            Pair<Integer, Map<String, String>> retorno = sendPost(url, urlParameters, null);
            if (retorno.getLeft() == 200) {
                this.token = retorno.getRight().get("auth_token");
            } else {
                // String.concat throws on null, so a body without an errors entry lands in the
                // catch and records the generic login message instead.
                erros.add("Ocorreu um erro ao fazer login ".concat(retorno.getRight().get("errors")));
            }
        } catch (Exception e) {
            log.error(e);
            erros.add("Ocorreu um erro ao tentar chamar função de login.");
        }
    }

    public void deslogar() {
        String url = URL_API.concat("users/sign_out");
        Map<String, String> header = Maps.newHashMap();
        header.put(AUTHORIZATION, this.token);
        try {
            // sendDelete yields only a status. 204 is the only success; any other code keeps the
            // current token.
            Integer retorno = sendDelete(url, header);
            if (retorno == 204) {
                this.token = null;
            } else {
                erros.add("Ocorreu um erro ao fazer logout");
            }
        } catch (Exception e) {
            log.error(e);
            erros.add("Ocorreu um erro ao tentar chamar função de deslogar.");
        }
    }

    public void generateSecreteCode() {
        // ICU SimpleDateFormat treats the digits as literals and the letters as fields: the Y
        // year, a run of zeros, the two-digit month and the unpadded day. The result is hashed, so
        // the value changes from one day to the next.
        this.secreteCode = MD5Helper.hash(new SimpleDateFormat("Y00000000000000MMd").format(new Date()));
    }

    /**
     * PUTs the company's identity, version and module flags with the v3 header, then chains into
     * sendActivity. A non-200/201 status only adds an error message; the success log and
     * sendActivity still run afterwards.
     */
    public void enviarDadosEmpresa(Empresa empresa) {
        // Se tiver modo api 'SUPORTE', não enviar dados do cliente!!!
        if (PropertiesHelper.getApiModeSuporte()) {
            log.warn("Modo suporte ativo 'api.mode=SUPORTE'. Não serão enviado dados do clientes para a API");
            return; // Se for suporte, não enviar dados do cliente
        }

        log.info("Enviando os dados da empresa para a API da Velvonor...");

        try {
            Pair<Integer, Map<String, String>> retorno = null;

            String url = URL_API_COMPANIES.concat("ecf_company_update");
            List<NameValuePair> urlParameters = Lists.newArrayList();
            // The CNPJ goes both as a top-level cnpj parameter and inside company[cnpj].
            urlParameters.add(new BasicNameValuePair("cnpj", empresa.getCnpj()));
            urlParameters.add(new BasicNameValuePair("system", SISTEMA_API));
            urlParameters.add(new BasicNameValuePair("company[cnpj]", empresa.getCnpj()));
            urlParameters.add(new BasicNameValuePair("company[name]", FormatterHelper.normalizarString(empresa.getRazaoSocial())));
            urlParameters.add(new BasicNameValuePair("company[celphone]", empresa.getTelefone()));
            urlParameters.add(new BasicNameValuePair("company[version]", VersaoHelper.getVersao()));
            // The accountant's CPF/CNPJ is added only when non-blank, so the field is absent
            // rather than empty otherwise.
            if (!StringUtils.isBlank(PreferenciaHelper.getPreferenciaEmpresaLogada().getCpfCnpjContabilidade()))
                urlParameters.add(new BasicNameValuePair("company[cnpj_contabilidade]", PreferenciaHelper.getPreferenciaEmpresaLogada().getCpfCnpjContabilidade()));
            // Each module flag is sent as the string "true" or "false" from String.valueOf.
            urlParameters.add(new BasicNameValuePair("company[nota_fiscal]", String.valueOf(ModuloHelper.containsNotaFiscal())));
            urlParameters.add(new BasicNameValuePair("company[nota_fiscal_consumidor]", String.valueOf(ModuloHelper.containsNotaFiscalConsumidor())));
            urlParameters.add(new BasicNameValuePair("company[conhecimento_trasporte]", String.valueOf(ModuloHelper.containsConhecimentoTransporte())));
            urlParameters.add(new BasicNameValuePair("company[manifesto_eletronico]", String.valueOf(ModuloHelper.containsManifestoEletronico())));
            urlParameters.add(new BasicNameValuePair("company[nota_fiscal_servico]", String.valueOf(ModuloHelper.containsNotaFiscalServico())));
            urlParameters.add(new BasicNameValuePair("company[consulta_bloqueio]", String.valueOf(ModuloHelper.containsNotaFiscalConsumidor())));
            urlParameters.add(new BasicNameValuePair("company[cupom_fiscal_eletronico_sat]", String.valueOf(ModuloHelper.containsCupomFiscalSAT())));

            retorno = sendPut(url, urlParameters, getHeaderV3());

            if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
                erros.add("Ocorreu um erro ao tentar enviar dados da empresa. ".concat(retorno.getRight().get("errors")));
            }

            log.info("Atualizado com sucesso os dados da empresa na API da Velvonor");
            sendActivity(empresa); // Enviando a atividades da empresa
        } catch (Exception e) {
            log.error("Ocorreu um erro ao tentar enviar os dados da empresa para a API da Velvonor.", e);
            erros.add("Ocorreu um erro ao tentar enviar os dados da empresa para a API da Velvonor.");
        }
    }

    /**
     * Unlike enviarDadosEmpresa, this reads the company from the logged-in preferences, not from
     * an argument. It sends only the test flag and the test end date in yyyy-MM-dd.
     */
    public void enviarDadosTesteEmpresaLogada(boolean notificarErro) {
        // Se tiver modo api 'SUPORTE', não enviar dados do cliente!!!
        if (PropertiesHelper.getApiModeSuporte()) {
            log.warn("Modo suporte ativo 'api.mode=SUPORTE'. Não serão enviado dados do clientes para a API");
            return; // Se for suporte, não enviar dados do cliente
        }
        log.info("Enviando os dados da empresa para a API da Velvonor...");

        try {
            Pair<Integer, Map<String, String>> retorno = null;

            String url = URL_API_COMPANIES.concat("ecf_company_update");
            List<NameValuePair> urlParameters = Lists.newArrayList();
            urlParameters.add(new BasicNameValuePair("company[cnpj]", PreferenciaHelper.getPreferenciaEmpresaLogada().getEmpresa().getCnpj()));
            urlParameters.add(new BasicNameValuePair("company[name]", FormatterHelper.normalizarString(PreferenciaHelper.getPreferenciaEmpresaLogada().getEmpresa().getRazaoSocial())));
            urlParameters.add(new BasicNameValuePair("company[test_system]", String.valueOf(PreferenciaHelper.getPreferenciaEmpresaLogada().isPeriodoTesteAtivado())));
            urlParameters.add(new BasicNameValuePair("company[test_date]", FormatterHelper.formatDataMask(PreferenciaHelper.getPreferenciaEmpresaLogada().getPeriodoTesteDataFinal(), "yyyy-MM-dd")));

            retorno = sendPut(url, urlParameters, getHeaderV3());

            if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
                erros.add("Ocorreu um erro ao tentar enviar dados de teste da empresa. ".concat(retorno.getRight().get("errors")));
            }

            log.info("Atualizado com sucesso os dados da empresa na API da Velvonor");
        } catch (Exception e) {
            log.error("Ocorreu um erro ao tentar enviar os dados de teste da empresa para a API da Velvonor.", e);
            erros.add("Ocorreu um erro ao tentar enviar os dados de teste da empresa para a API da Velvonor.");
            
            // The user is warned only when an exception is thrown; a non-200/201 status adds to
            // erros without any notification.
            if(notificarErro) { 
                NotifierHelper.notifyWarn("Ocorreu um erro", "Um erro ocorreu ao enviar informações para a API!");
            }
        }
    }

    /**
     * POSTs usage data: version, OS, architecture, application and OS users, plugin versions and
     * plugin count, with the v3 header.
     */
    public void sendActivity(Empresa empresa) {
        // Se tiver modo api 'SUPORTE', não enviar dados do cliente!!!
        if (PropertiesHelper.getApiModeSuporte()) {
            log.warn("Modo suporte ativo 'api.mode=SUPORTE'. Não serão enviado dados de uso do clientes para a API");
            return; // Se for suporte, não enviar dados do cliente
        }

        // Maps os.arch values to a bitness string. Any value outside these seven keys, such as
        // aarch64, makes the architecture parameter null.
        Map<String, String> archMap = Maps.newHashMap();
        archMap.put("x86", "32");
        archMap.put("i386", "32");
        archMap.put("i486", "32");
        archMap.put("i586", "32");
        archMap.put("i686", "32");
        archMap.put("x86_64", "64");
        archMap.put("amd64", "64");

        log.info("Enviando os dados de uso para a API da Velvonor...");

        try {
            Pair<Integer, Map<String, String>> retorno = null;

            List<NameValuePair> urlParameters = Lists.newArrayList();
            urlParameters.add(new BasicNameValuePair("activity[cnpj]", empresa.getCnpj()));
            urlParameters.add(new BasicNameValuePair("activity[name]", FormatterHelper.normalizarString(empresa.getRazaoSocial())));
            urlParameters.add(new BasicNameValuePair("activity[version]", VersaoHelper.getVersao()));
            // The activity system name is this fixed text, while system_api carries SISTEMA_API.
            urlParameters.add(new BasicNameValuePair("activity[system]", "German Tech Gourmet"));
            urlParameters.add(new BasicNameValuePair("system_api", SISTEMA_API));
            urlParameters.add(new BasicNameValuePair("activity[os]", FormatterHelper.normalizarString(System.getProperty("os.name"))));
            urlParameters.add(new BasicNameValuePair("activity[architecture]", archMap.get(SystemUtils.OS_ARCH)));
            // The logged-in user is sent through its toString, unlike registrarAcessoTela, which
            // sends getUsuario.
            urlParameters.add(new BasicNameValuePair("activity[user]", FormatterHelper.normalizarString(UsuarioHelper.getUsuarioLogado().toString())));
            urlParameters.add(new BasicNameValuePair("activity[computer_user]", FormatterHelper.normalizarString(System.getProperty("user.name"))));

            // Each plugin field holds whatever procurarUltimaVersaoPlugin returns for that bundle
            // id.
            String plugin_boletos = LimparPluginsAntigosVelvoNor.procurarUltimaVersaoPlugin("br.com.velvonor.boletos");
            String plugin_emissor = LimparPluginsAntigosVelvoNor.procurarUltimaVersaoPlugin("br.com.velvonor.emissornfse");
            String plugin_importacao = LimparPluginsAntigosVelvoNor.procurarUltimaVersaoPlugin("br.com.velvonor.importacao");
            String db_updater = LimparPluginsAntigosVelvoNor.procurarUltimaVersaoPlugin("br.com.velvonor.ecf.dbupdater");

            urlParameters.add(new BasicNameValuePair("activity[plugin_boletos]", plugin_boletos));
            urlParameters.add(new BasicNameValuePair("activity[plugin_emissor]", plugin_emissor));
            urlParameters.add(new BasicNameValuePair("activity[plugin_importacao]", plugin_importacao));
            urlParameters.add(new BasicNameValuePair("activity[db_updater]", db_updater));
            // Concatenating with the empty string turns the count into text.
            urlParameters.add(new BasicNameValuePair("activity[qtd_plugins]", LimparPluginsAntigosVelvoNor.quantidadePlugins() + ""));

            retorno = sendPost(URL_API_ACTIVITIES, urlParameters, getHeaderV3());

            if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
                erros.add("Ocorreu um erro ao tentar enviar dados da empresa. ".concat(retorno.getRight().get("errors")));
            }
        } catch (Exception e) {
            log.error("Ocorreu um erro ao tentar enviar os dados de uso da empresa para a API da Velvonor.", e);
            erros.add("Ocorreu um erro ao tentar enviar os dados de uso empresa para a API da Velvonor.");
        }
    }

    /**
     * Sends the v2 media type. Used for error tasks, boletos, updates, product lookup and screen
     * access.
     */
    private Map<String, String> getHeader() {
        if (this.secreteCode == null) {
            this.generateSecreteCode();
        }
        Map<String, String> header = Maps.newHashMap();
        header.put(AUTHORIZATION, this.secreteCode);
        header.put(ACCEPT, APPLICATION_VND_VELVONOR_V2);
        return header;
    }

    /**
     * Same as getHeader but with the v3 media type. Used for company updates, activity and the
     * blocked and testing checks.
     */
    private Map<String, String> getHeaderV3() {
        if (this.secreteCode == null) {
            this.generateSecreteCode();
        }
        Map<String, String> header = Maps.newHashMap();
        header.put(AUTHORIZATION, this.secreteCode);
        header.put(ACCEPT, APPLICATION_VND_VELVONOR_V3);
        return header;
    }

    public Pair<Integer, Map<String, String>> verificaEmpresaBloqueada(Empresa empresa) throws IOException {
        // With CNPJ 123 the path becomes companies/123/is_blocked?system=GOURMET. The CNPJ is not
        // URL-encoded.
        String url = URL_API_COMPANIES.concat(empresa.getCnpj()).concat("/is_blocked?system=".concat(SISTEMA_API));
        // The raw status and map are returned without interpretation, and IOException reaches the
        // caller, unlike the send methods.
        return sendGet(url, getHeaderV3());
    }

    public Pair<Integer, Map<String, String>> verificaEmpresaTeste(Empresa empresa) throws IOException {
        // Same shape as verificaEmpresaBloqueada, with the is_testing path instead.
        String url = URL_API_COMPANIES.concat(empresa.getCnpj()).concat("/is_testing?system=".concat(SISTEMA_API));
        return sendGet(url, getHeaderV3());
    }

    /**
     * Reports an error with its message, log, reason text, timestamp and version under the v2
     * header. A null reason throws in getMotivo, which is caught and recorded like any other
     * failure.
     */
    public void sendErrorTask(Empresa empresa, String messageError, String logError, ReasonErrorTaskEnum reason) {
        // Se tiver modo api 'SUPORTE', não enviar dados do cliente!!!
        if (PropertiesHelper.getApiModeSuporte()) {
            log.warn("Modo suporte ativo 'api.mode=SUPORTE'. Não será enviado o erro ocorrido para a API");
            return; // Se for suporte, não enviar dados do cliente
        }

        log.info("Reportando o erro ocorrido para API da Velvonor");

        try {
            Pair<Integer, Map<String, String>> retorno = null;

            List<NameValuePair> urlParameters = Lists.newArrayList();
            urlParameters.add(new BasicNameValuePair("cnpj", empresa.getCnpj()));
            urlParameters.add(new BasicNameValuePair("error_task[message_error]", FormatterHelper.normalizarString(messageError)));
            urlParameters.add(new BasicNameValuePair("error_task[log]", FormatterHelper.normalizarString(logError)));
            urlParameters.add(new BasicNameValuePair("error_task[reason]", FormatterHelper.normalizarString(reason.getMotivo())));
            // The timestamp is formatted to minute precision (yyyy-MM-dd HH:mm) before
            // normalizing.
            urlParameters.add(new BasicNameValuePair("error_task[date_erro]", FormatterHelper.normalizarString(FormatterHelper.formatDataMask(new Date(), "yyyy-MM-dd HH:mm"))));
            urlParameters.add(new BasicNameValuePair("error_task[version]", VersaoHelper.getVersao()));
            urlParameters.add(new BasicNameValuePair("error_task[system]", "German Tech Gourmet"));

            retorno = sendPost(URL_API_ERROR_TASKS, urlParameters, getHeader());

            if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
                erros.add("Ocorreu um erro ao tentar enviar dados da empresa. ".concat(retorno.getRight().get("errors")));
            }
        } catch (Exception e) {
            log.error("Ocorreu um erro ao tentar enviar os dados de uso da empresa para a API da Velvonor.", e);
            erros.add("Ocorreu um erro ao tentar enviar os dados de uso empresa para a API da Velvonor.");
        }
    }

    /**
     * Neither CNPJ nor status is URL-encoded. Every failure path returns a new empty list, never
     * null.
     */
    public List<Map<String, String>> getBoletosEmpresa(Empresa empresa, String status) {
        String url = URL_API_COMPANIES.concat("boletos?cnpj=").concat(empresa.getCnpj()).concat("&status=").concat(status);
        try {
            Pair<Integer, List<Map<String, String>>> retorno = sendGetList(url, getHeader());
            if (retorno.getLeft() != 200) {
                // The error text comes from the first list element. An empty error list makes
                // get(0) throw, so the catch records its generic message instead.
                erros.add("Ocorreu um erro ao tentar buscar boletos da empresa. ".concat(retorno.getRight().get(0).get("errors")));
                return Lists.newArrayList();
            }
            return retorno.getRight();
        } catch (Exception e) {
            log.error("Ocorreu um erro ao tentar buscar boletos da da empresa na API da Velvonor.", e);
            erros.add("Ocorreu um erro ao tentar buscar boletos da da empresa na API da Velvonor.");
            return Lists.newArrayList();
        }
    }

    /**
     * Returns null on a non-200 status or an exception, so callers must check for null before
     * reading fields.
     */
    public Map<String, String> getBoletoById(String boletoId) {
        String url = URL_API_COMPANIES.concat("show_boleto?boleto_id=").concat(boletoId);
        try {
            Pair<Integer, Map<String, String>> retorno = sendGet(url, getHeader());
            if (retorno.getLeft() != 200) {
                erros.add("Ocorreu um erro ao tentar buscar boleto da empresa. ".concat(retorno.getRight().get("errors")));
                return null;
            }
            return retorno.getRight();
        } catch (Exception e) {
            log.error("Ocorreu um erro ao tentar buscar boleto da da empresa na API da Velvonor.", e);
            erros.add("Ocorreu um erro ao tentar buscar boleto da da empresa na API da Velvonor.");
            return null;
        }
    }

    public Boolean possuiAtualizacoesPendentesNotificadas() throws IOException, ValidationException {
        // The system value becomes GERMANTECHGOURMET after removing spaces and upper-casing, and
        // the version is sent without its qualifier.
        String url = URL_API.concat("updates/have_required_updates?system=")
                .concat("German Tech Gourmet".replace(" ", "").toUpperCase());
        url += "&version=";
        url += VersaoHelper.getVersaoSemQualifier();

        Pair<Integer, List<Map<String, String>>> retorno = sendGetList(url, getHeader());

        // Nothing here is caught. A non-200 status becomes a ValidationException and IOException
        // propagates, so the caller decides how to fail.
        if (retorno.getLeft() != 200) {
            throw new ValidationException("Ocorreu um erro ao buscar atualizações", null);
        }

        // True when the response list has any entry, false when it is empty.
        return !retorno.getRight().isEmpty();
    }

    /**
     * The term is upper-cased and percent-encoded before lookup. A null term throws in
     * toUpperCase, before the try, so that exception reaches the caller.
     */
    public String buscarProdutoIntegracao(String termo) {
        String url = URL_API.concat("products/find_by?termo=")
                .concat(codificarParametro(termo.toUpperCase()));
        try {
            Pair<Integer, String> retorno = sendGetListString(url, getHeader(), 30000);
            if (retorno.getLeft() != 200) {
                // A non-200 status returns an empty string without adding to erros; only
                // exceptions are recorded.
                return "";
            }
            return retorno.getRight();
        } catch (Exception e) {
            log.error("Ocorreu um erro ao tentar buscar boletos da da empresa na API da Velvonor.", e);
            erros.add("Ocorreu um erro ao tentar buscar boletos da da empresa na API da Velvonor.");
            return "";
        }
    }

    // Codifica o valor para uso seguro como parametro de query string
    private static String codificarParametro(String valor) {
        try {
            // URLEncoder encodes spaces as plus signs and a literal plus as %2B, so this replace
            // touches only spaces. Example: "CAFE COM LEITE" becomes "CAFE%20COM%20LEITE" and
            // "A+B" becomes "A%2BB".
            return URLEncoder.encode(valor, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset on every Java platform; this branch escapes spaces only.
            return valor.replace(" ", "%20");
        }
    }

    /**
     * Builds a new list on each call; registrarAcessoTela checks screen names against it and skips
     * any match.
     */
    public List<String> listaTelasIgnorar() {
        List<String> list = Lists.newArrayList();
        list.add("br.com.velvonor.ecf.telas.views.PainelInformativoView");
        list.add("br.com.velvonor.ecf.telas.views.relatorios.GenericReportView");
        return list;
    }


    /**
     * Runs the registration on a new five-thread pool and returns at once. Any error from the
     * request is appended to erros later, from the pool thread, so a check of erros right after
     * this call may not show it.
     */
    public void registrarAcessoTela(String view_editor_dialog) {
        final ExecutorService executor = Executors.newFixedThreadPool(5);

        Runnable enviarRegistroTelaApi = new Runnable() {
            public void run() {
                try {
                    // Se tiver modo api 'SUPORTE', não enviar dados do cliente!!!
                    if (PropertiesHelper.getApiModeSuporte()) {
                        log.warn("Modo suporte ativo 'api.mode=SUPORTE'. Não será enviado registro de acesso de telas.");
                        return; // Se for suporte, não enviar dados do cliente
                    }

                    // A blank or null screen name is logged and dropped before any request is
                    // built.
                    if (StringUtils.isBlank(view_editor_dialog)) {
                        log.warn("Tela '" + view_editor_dialog + "' não vai ser registrada, valor não é válido.");
                        return;
                    }

                    // Screens for which Helper.in returns true against listaTelasIgnorar are
                    // skipped.
                    if (Helper.in(view_editor_dialog, listaTelasIgnorar().toArray())) {
                        log.warn("Tela '" + view_editor_dialog + "' não vai ser registrada.");
                        return;
                    }

                    log.info("Registrando acesso de tela");

                    Pair<Integer, Map<String, String>> retorno = null;

                    List<NameValuePair> urlParameters = Lists.newArrayList();
                    // The CNPJ comes from EmpresaHelper's logged-in company, not from any
                    // argument.
                    urlParameters.add(new BasicNameValuePair("acesso_tela[cnpj]", FormatterHelper.normalizarString(EmpresaHelper.getEmpresaLogada().getCnpj())));
                    urlParameters.add(new BasicNameValuePair("acesso_tela[view_editor_dialog]", FormatterHelper.normalizarString(view_editor_dialog)));
                    urlParameters.add(new BasicNameValuePair("acesso_tela[user]", FormatterHelper.normalizarString(UsuarioHelper.getUsuarioLogado().getUsuario())));

                    retorno = sendPost(URL_API_ACESSOS_TELAS, urlParameters, getHeader());

                    if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
                        erros.add("Ocorreu um erro ao tentar enviar dados da empresa. ".concat(retorno.getRight().get("errors")));
                    }
                } catch (Exception e) {
                    log.error("Ocorreu um erro ao tentar enviar os dados de uso da empresa para a API da Velvonor.", e);
                    erros.add("Ocorreu um erro ao tentar enviar os dados de uso empresa para a API da Velvonor.");
                }
            }
        };
        executor.execute(enviarRegistroTelaApi);
        // shutdown stops new submissions but lets the queued task run to completion; the pool's
        // threads then end.
        executor.shutdown();
    }


}
