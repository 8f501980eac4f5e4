/*
 * Builds and sends each request to the remote NFS-e API: submitting an RPS batch, discarding or
 * resolving an RPS, cancelling an NFS-e, querying records and fetching a view URL. Each public
 * method follows the same steps. A private builder creates the form parameters,
 * getUrlComunicacaoEdoc joins the configured base URL with the route from RotasApiTecnoSpeedEnum,
 * and getHeader adds Basic authentication. The request then goes out through the HttpAbstract POST
 * or GET helpers, and RetornoTecnoSpeedHelper parses the raw reply. All of this relies on the
 * ApiTecnoSpeedConfig held by the superclass.
 */
package br.com.velvonor.emissornfse.api;

import br.com.velvonor.emissornfse.dominio.emissores.ApiTecnoSpeedConfig;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.helpers.RetornoTecnoSpeedHelper;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagHeaderArquivoEnum;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.NullConfigTecnoSpeedException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.TecnoSpeedException;
import br.com.velvonor.emissornfse.shared.enums.MunicipiosProvedoresNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.RotasApiTecnoSpeedEnum;
import br.com.velvonor.emissornfse.shared.enums.TipoRpsEnum;
import br.com.velvonor.emissornfse.shared.retorno.TecnoSpeedListaRespostas;
import br.com.velvonor.emissornfse.shared.retorno.TecnoSpeedResposta;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;

public class ApiTecnoSpeed extends HttpAbstract {

	private Logger log = Logger.getLogger(getClass());
	/**
	 * Joins the clauses of the query filter, so the two query builders always produce an AND of
	 * every condition.
	 */
	private String separatorFiltro = " AND ";

	public ApiTecnoSpeed(ApiTecnoSpeedConfig config) throws NullConfigTecnoSpeedException {
		super(config);
	}

	/**
	 * The request body is the three default fields followed by the whole TX2 file text under the
	 * ARQUIVO tag. It is form-encoded as UTF-8 by sendPost.
	 */
	public TecnoSpeedResposta enviarLoteRpsTecnoSpeed(String arquivoTx2) throws IOException, TecnoSpeedException {
		log.info("Enviando para o ManagerSaaS o Lote RPS");

		/* Parametros adicionados no corpo da requisicao */
		List<NameValuePair> parameters = getParametersBodyEnvio(arquivoTx2);
		String retornoTecnoSpeed = this.sendPost(getUrlComunicacaoEdoc(RotasApiTecnoSpeedEnum.ENVIAR_NOTA),
				parameters, getHeader());

		return RetornoTecnoSpeedHelper.getRespostaEnvio(retornoTecnoSpeed);
	}

	/**
	 * Finds the RPS to discard by its handle. The overload below finds it by number, series and
	 * RPS type instead, and both use the same route and parser.
	 */
	public TecnoSpeedResposta descartarRpsTecnoSpeed(String handle) throws IOException, TecnoSpeedException {
		log.info(String.format("Enviando para o ManagerSaaS o descarte do RPS [%s] com problemas", handle));
		List<NameValuePair> parameters = getParametersBodyHandle(handle);
		String retornoTecnoSpeed = this.sendPost(getUrlComunicacaoEdoc(RotasApiTecnoSpeedEnum.DESCARTAR_NOTA),
				parameters, getHeader());

		return RetornoTecnoSpeedHelper.getRespostaDescarte(retornoTecnoSpeed);
	}

	/**
	 * The RPS type is not a parameter. getTipoRps derives it from the configured municipality's
	 * provider standard.
	 */
	public TecnoSpeedResposta descartarRpsTecnoSpeed(String numeroRps, String serieRps)
			throws IOException, TecnoSpeedException {
		log.info(String.format("Enviando para o ManagerSaaS o descarte do RPS [%s, %s] com problemas", numeroRps,
				serieRps));
		List<NameValuePair> parameters = getParametersBodyDadosRps(numeroRps, serieRps);
		String retornoTecnoSpeed = this.sendPost(getUrlComunicacaoEdoc(RotasApiTecnoSpeedEnum.DESCARTAR_NOTA),
				parameters, getHeader());

		return RetornoTecnoSpeedHelper.getRespostaDescarte(retornoTecnoSpeed);
	}

	/**
	 * Resolve uses the same two ways to find a record as discard, either the handle or the number,
	 * series and type, but sends them to the RESOLVER_NOTA route.
	 */
	public TecnoSpeedResposta resolverNfseTecnoSpeed(String handle) throws IOException, TecnoSpeedException {
		log.info(String.format("Enviando para o ManagerSaaS a solicitação para resolver a NFSe [%s]", handle));
		List<NameValuePair> parameters = getParametersBodyHandle(handle);
		String retornoTecnoSpeed = this.sendPost(getUrlComunicacaoEdoc(RotasApiTecnoSpeedEnum.RESOLVER_NOTA),
				parameters, getHeader());

		return RetornoTecnoSpeedHelper.getRespostaResolve(retornoTecnoSpeed);
	}

	public TecnoSpeedResposta resolverNfseTecnoSpeed(String numeroRps, String serieRps)
			throws IOException, TecnoSpeedException {
		log.info(String.format("Enviando para o ManagerSaaS a solicitação para resolver a NFSe [%s, %s]", numeroRps,
				serieRps));
		List<NameValuePair> parameters = getParametersBodyDadosRps(numeroRps, serieRps);
		String retornoTecnoSpeed = this.sendPost(getUrlComunicacaoEdoc(RotasApiTecnoSpeedEnum.RESOLVER_NOTA),
				parameters, getHeader());

		return RetornoTecnoSpeedHelper.getRespostaResolve(retornoTecnoSpeed);
	}

	/**
	 * The body holds the default fields and the handle, and possibly a cancellation code.
	 * getParametersBodyCancelamento decides which code is sent, if any.
	 */
	public TecnoSpeedResposta cancelarNfseTecnoSpeed(String handle, String codigoCancelamento)
			throws IOException, TecnoSpeedException {
		log.info(String.format("Enviando para o ManagerSaaS o cancelamento da NFS-e [%s]", handle));
		List<NameValuePair> parameters = getParametersBodyCancelamento(handle, codigoCancelamento);
		String retornoTecnoSpeed = this.sendPost(getUrlComunicacaoEdoc(RotasApiTecnoSpeedEnum.CANCELAR_NOTA),
				parameters, getHeader());

		return RetornoTecnoSpeedHelper.getRespostaCancelar(retornoTecnoSpeed);
	}

	/**
	 * Consulta o RPS pelo numero do lote, numero do RPS e cnpj do prestador
	 */
	public TecnoSpeedResposta consultarRpsTencoSpeed(String numeroLote, String numeroRps, String cnpjPrestador)
			throws IOException, TecnoSpeedException {
		log.info(String.format("Enviando para o ManagerSaaS a solicitação de consulta do RPS [%s, %s, %s]", numeroLote,
				numeroRps, cnpjPrestador));
		// With lote 12, RPS 34 and CNPJ 99 the filter becomes "nlote=12 AND nrps=34 AND cnpj=99".
		// It travels as a GET query parameter, not in the body.
		List<NameValuePair> parameters = getParametersUrlConsulta(numeroLote, numeroRps, cnpjPrestador);
		String retornoTecnoSpeed = this.sendGet(getUrlComunicacaoEdoc(RotasApiTecnoSpeedEnum.CONSULTAR_NOTA),
				parameters, getHeader());

		return RetornoTecnoSpeedHelper.getRespostaConsulta(retornoTecnoSpeed);
	}

	/**
	 * sendGetConsulta is used here instead of sendGet, so the helper parses the response stream
	 * directly rather than a string read in advance.
	 */
	public TecnoSpeedListaRespostas consultarAllRpsPeriodoTencoSpeed(Date dataInicial, Date dataFinal)
			throws IOException, TecnoSpeedException {
		log.info(String.format(
				"Enviando para o ManagerSaaS a solicitação de consulta dos RPS emitidos no período [%s, %s]",
				dataInicial, dataFinal));
		List<NameValuePair> parameters = getParametersUrlConsulta(dataInicial, dataFinal);
		InputStream inputStream = this.sendGetConsulta(getUrlComunicacaoEdoc(RotasApiTecnoSpeedEnum.CONSULTAR_NOTA),
				parameters, getHeader());

		return RetornoTecnoSpeedHelper.getRespostaConsulta(inputStream);
	}

	/**
	 * The reply is returned as the raw response text, without going through
	 * RetornoTecnoSpeedHelper.
	 */
	public String getUrlVisualizacaoNfse(String handle) throws IOException {
		log.info(String.format("Enviando para o ManagerSaaS a solicitação do URL para visualização da NFS-e [%s]",
				handle));
		List<NameValuePair> parameters = getParametersBodyVisualizacaoNfse(handle);
		return this.sendGet(getUrlComunicacaoEdoc(RotasApiTecnoSpeedEnum.IMPRIMIR_NOTA), parameters, getHeader());
	}

	/**
	 * The URL is a plain concatenation, so any slash between the base URL and the route has to
	 * come from one of those two values.
	 */
	private String getUrlComunicacaoEdoc(RotasApiTecnoSpeedEnum aRequisicao) {
		return new StringBuilder().append((config.getUrlComunicacao())).append(aRequisicao.getUrl()).toString();
	}

	private List<NameValuePair> getParametersBodyEnvio(String arquivoTx2) {
		List<NameValuePair> parameters = getParametersDefaultBody();
		parameters.add(new BasicNameValuePair(TagHeaderArquivoEnum.ARQUIVO.getTag(), arquivoTx2));

		return parameters;
	}

	private List<NameValuePair> getParametersBodyHandle(String handle) {
		List<NameValuePair> parameters = getParametersDefaultBody();
		parameters.add(new BasicNameValuePair(TagHeaderArquivoEnum.HANDLE.getTag(), handle));

		return parameters;
	}

	/**
	 * The configured city takes precedence over the caller. For LajeadoRS the code is always E506,
	 * and for the six cities in the second branch it is always "1". The caller's
	 * codigoCancelamento is used only when the city matches neither branch and the code is not
	 * blank; otherwise no code field is sent at all.
	 */
	private List<NameValuePair> getParametersBodyCancelamento(String handle, String codigoCancelamento) {
		List<NameValuePair> parameters = getParametersDefaultBody();
		parameters.add(new BasicNameValuePair(TagHeaderArquivoEnum.HANDLE.getTag(), handle));

		// Necessário para cancelar uma NFSe em Lajeado RS
		if ((config.getNomeCidadeUf() != null) && config.getNomeCidadeUf().equals("LajeadoRS")) {
			parameters.add(new BasicNameValuePair(TagHeaderArquivoEnum.CODIGO_CANCELAMENTO.getTag(), "E506"));

		} else if ((config.getNomeCidadeUf() != null)
				&& (config.getNomeCidadeUf().equals("TresdeMaioRS") || config.getNomeCidadeUf().equals("TresLagoasMS")
						|| config.getNomeCidadeUf().equals("NovaAlvoradadoSulMS")
						|| config.getNomeCidadeUf().equals("BlumenauSC")
						|| config.getNomeCidadeUf().equalsIgnoreCase("RondonopolisMT")
						|| config.getNomeCidadeUf().equals("ParauapebasPA"))) {
			parameters.add(new BasicNameValuePair(TagHeaderArquivoEnum.CODIGO_CANCELAMENTO.getTag(), "1"));

		} else if (StringUtils.isNotBlank(codigoCancelamento)) {
			parameters
					.add(new BasicNameValuePair(TagHeaderArquivoEnum.CODIGO_CANCELAMENTO.getTag(), codigoCancelamento));
		}

		return parameters;
	}

	/**
	 * Three fields are appended after the defaults: number, series and the type from getTipoRps.
	 */
	private List<NameValuePair> getParametersBodyDadosRps(String numeroRps, String serieRps) {
		List<NameValuePair> parameters = getParametersDefaultBody();
		parameters.add(new BasicNameValuePair(TagHeaderArquivoEnum.NUMERO_RPS.getTag(), numeroRps));
		parameters.add(new BasicNameValuePair(TagHeaderArquivoEnum.SERIE_RPS.getTag(), serieRps));
		parameters.add(new BasicNameValuePair(TagHeaderArquivoEnum.TIPO_RPS.getTag(), getTipoRps()));

		return parameters;
	}

	/**
	 * Retorna os parametros necessários para fazer a consulta por lote, rps e
	 * cnpj do prestador
	 * 
	 * @param numeroLote
	 * @param numeroRps
	 * @param cnpjPrestador
	 * @return
	 */
	private List<NameValuePair> getParametersUrlConsulta(String numeroLote, String numeroRps, String cnpjPrestador) {
		StringBuilder sbFiltro = new StringBuilder();
		sbFiltro.append("nlote=").append(numeroLote);
		sbFiltro.append(separatorFiltro);
		sbFiltro.append("nrps=").append(numeroRps);
		sbFiltro.append(separatorFiltro);
		sbFiltro.append("cnpj=").append(cnpjPrestador);

		return getParametersConsulta(sbFiltro.toString());
	}

	/**
	 * Retorna os parametros necessários para fazer a consulta por periodo (data
	 * inicial e data final).
	 * 
	 * @param dataInicial
	 * @param dataFinal
	 * @return
	 */
	private List<NameValuePair> getParametersUrlConsulta(Date dataInicial, Date dataFinal) {
		// The yyyy-MM-dd pattern drops the time of day, so both bounds are whole days, compared
		// inclusively with >= and <=. Each date is wrapped in single quotes inside the filter.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		StringBuilder sbFiltro = new StringBuilder();
		sbFiltro.append("dtcadastro>=").append("'").append(sdf.format(dataInicial)).append("'");
		sbFiltro.append(separatorFiltro);
		sbFiltro.append("dtcadastro<=").append("'").append(sdf.format(dataFinal)).append("'");

		return getParametersConsulta(sbFiltro.toString());
	}

	/**
	 * Every query asks for the same fixed list of columns, whichever filter built the request.
	 */
	private List<NameValuePair> getParametersConsulta(String filtro) {
		List<NameValuePair> parameters = getParametersDefaultBody();

		parameters.add(new BasicNameValuePair(TagHeaderArquivoEnum.FILTRO.getTag(), filtro));
		parameters.add(new BasicNameValuePair(TagHeaderArquivoEnum.CAMPOS.getTag(),
				"handle,nlote,nrps,nnfse,situacao,motivo,ambiente,nprotocolo,dtemissao,dtautorizacao,dtcadastro,dtcancelamento,codverificacao"));

		return parameters;
	}

	/**
	 * Retorna os parametros necessários para obter a URL de visualização da
	 * NFSe pelo handle
	 * 
	 * @param handle
	 * @return
	 */
	private List<NameValuePair> getParametersBodyVisualizacaoNfse(String handle) {
		List<NameValuePair> parameters = getParametersDefaultBody();
		parameters.add(new BasicNameValuePair(TagHeaderArquivoEnum.HANDLE.getTag(), handle));
		// The URL flag is sent as "1" together with the handle.
		parameters.add(new BasicNameValuePair(TagHeaderArquivoEnum.URL.getTag(), "1"));

		return parameters;
	}

	/**
	 * A new map is built on every call. The Content-Type matches the form-encoded body that
	 * sendPost sends, and Authorization carries the configured login and password.
	 */
	private Map<String, String> getHeader() {
		Map<String, String> header = Maps.newHashMap();
		header.put("Content-Type", "application/x-www-form-urlencoded");
		header.put(AUTHORIZATION, getBasicAuthEncoded(config.getLogin(), config.getSenha()));

		return header;
	}

	/**
	 * Returns a new mutable list holding grupo, CNPJ and city name in that order, so each caller
	 * can append its own fields without affecting other requests.
	 */
	private List<NameValuePair> getParametersDefaultBody() {
		List<NameValuePair> parameters = Lists.newArrayList();

		parameters.add(new BasicNameValuePair(TagHeaderArquivoEnum.GRUPO.getTag(), config.getGrupo()));
		parameters.add(new BasicNameValuePair(TagHeaderArquivoEnum.CNPJ.getTag(), config.getCnpj()));
		parameters.add(new BasicNameValuePair(TagHeaderArquivoEnum.NOME_CIDADE.getTag(), config.getNomeCidadeUf()));

		return parameters;
	}

	/**
	 * Looks up the municipality enum by the configured municipality id, then asks TipoRpsEnum.RPS
	 * for the value that matches that municipality's provider standard.
	 */
	private String getTipoRps() {
		MunicipiosProvedoresNFSeEnum municipio = MunicipiosProvedoresNFSeEnum
				.findMunicipioTecnoSpeed(config.getMunicipio().getId().intValue());
		return TipoRpsEnum.RPS.getCodigoOrDescricaoFromProvedor(municipio.getPadrao());
	}
}
