/*
 * Decides whether the application runs in consultation-only mode by asking a remote finance API
 * about the logged-in company, or a CSV sheet fetched over HTTP in the deprecated path, and turns
 * the answer into one of three result codes. validarBloqueioDesbloqueio and
 * validarBloqueioDesbloqueioNotificacao compare that code with the current state. They then call
 * bloquearSistema, which saves a module record with the CONSULTA_HASH hash, or desbloquearSistema,
 * which removes it. isSistemaBloquado reads the state through ModuloHelper.containsConsulta, and
 * ModuloHelper.atualizarModulos runs after each change and before each comparison. When a lock
 * date lies ahead, the notification path schedules a warning dialog on the UI thread, while
 * validarSistemaBloqueado turns the locked state into a ValidationException carrying the finance
 * contact text.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.services.ModuloService;
import br.com.velvonor.ecf.aplicacao.utils.ContatosVelvonorEnum;
import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.dominio.modelo.modulo.Modulo;
import br.com.velvonor.ecf.dominio.modelo.modulo.ModuloEnum;
import br.com.velvonor.ecf.telas.dialogs.NotificacaoBloqueioDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

public class BloqueioSistemaHelper {

	private static Logger log = Logger.getLogger(BloqueioSistemaHelper.class);

	/**
	 * CSV export address of a Google Sheets document, reached only by the deprecated
	 * consultarBloquearSistema path through comunicarComPlanilha and getEnderecoServidor.
	 */
	private static final String URL_LISTA_CLIENTES = new StringBuilder(
			"https://docs.google.com/").append("spreadsheets/")
			.append("d/SPREADSHEET_ID/")
			.append("export?gid=1580269955").append("&format=csv").toString();

	/**
	 * Result codes of the consultation methods; callers compare them only by equality, so the
	 * numbers matter only in being distinct from one another.
	 */
	private static final int BLOQUEAR = 0;
	private static final int DESBLOQUEAR = 8;
	private static final int NAO_EXECUTAR = 4;

	private BloqueioSistemaHelper() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Guard for operations that are barred in consultation mode: the thrown ValidationException
	 * carries the message with the finance phone, so the caller's operation stops there.
	 */
	public static void validarSistemaBloqueado() throws ValidationException {
		if (isSistemaBloquado()) {
			throw new ValidationException(
					getMensagemBloqueioSistemaComTelefone(), null);
		}
	}

	/**
	 * Non-throwing counterpart of validarSistemaBloqueado: shows an error notification and logs
	 * when locked, and does nothing otherwise.
	 */
	public static void notificacaoSistemaBloquado() {
		if (isSistemaBloquado()) {
			MessageHelper.openNotificacaoSistemaError(
					getMensagemBloqueioSistemaComTelefone(),
					"Sistema Bloqueado", 250);
			log.info("Sistema bloqueado");
		}
	}

	public static boolean isSistemaBloquado() {
		return ModuloHelper.containsConsulta();
	}

	public static String getMensagemBloqueioSistema() {
		StringBuilder msg = new StringBuilder();
		msg.append("O sistema está liberado somente para consulta").append("\n")
				.append("\n");
		msg.append(
				"1 - Certifique se a versão instalada é somente de amostra.")
				.append(System.lineSeparator());
		msg.append("2 - Certifique se as mensalidades estão em dia (todas pagas).")
				.append(System.lineSeparator());
		return msg.toString();
	}

	/**
	 * Extends getMensagemBloqueioSistema with the finance contact line from ContatosVelvonorEnum;
	 * this is the text used by both the exception and the notification.
	 */
	public static String getMensagemBloqueioSistemaComTelefone() {
		StringBuilder msg = new StringBuilder();
		msg.append(getMensagemBloqueioSistema());
		msg.append("Para saber o motivo e mais informações, contate o setor financeiro!")
				.append(System.lineSeparator());
		msg.append("Financeiro: ")
				.append(ContatosVelvonorEnum.FINANCEIRO.getTelefone())
				.append(System.lineSeparator());
		return msg.toString();
	}

	/**
	 * Accepts either the full MD5 of the company CNPJ followed by the formatted current date, or
	 * just its first seven characters, so a short key can be typed; a key stops matching once
	 * FormatterHelper.format(new Date()) yields a different string.
	 */
	public static boolean isChaveValida(String chave) {
		String hash = MD5Helper.hash(new StringBuilder().append(
				EmpresaHelper.getEmpresaLogada().getCnpj()).append(
				FormatterHelper.format(new Date())).toString());
		if (hash.equals(chave) || hash.substring(0, 7).equals(chave)) {
			return true;
		}
		return false;
	}

	public static void desbloquearSistema() {
		log.info("Desbloqueando sistema...");
		try {
			// Any failure here, including a missing module record, is swallowed so the module
			// cache and status line below are still refreshed.
			ModuloService serviceModulo = new ModuloService();
			Modulo modulo = serviceModulo.findModulo(ModuloEnum.CONSULTA_HASH
					.getHash());
			serviceModulo.setModulo(modulo);
			serviceModulo.isDirty();
			serviceModulo.remover();
		} catch (Exception e) {
			// Nao faz nada
		}
		ModuloHelper.atualizarModulos();
		StatusLineHelper.update();
	}

	public static void bloquearSistema() {
		log.info("Bloqueando sistema devido a inadimplência...");
		// Locking persists a new module record carrying the CONSULTA_HASH hash; the refresh after
		// saving lets isSistemaBloquado see it.
		ModuloService serviceModulo = new ModuloService();
		Modulo modulo = new Modulo();
		modulo.setModulo(ModuloEnum.CONSULTA_HASH.getHash());
		serviceModulo.setModulo(modulo);
		serviceModulo.salvar();
		ModuloHelper.atualizarModulos();
		StatusLineHelper.update();
	}

	public static void validarBloqueioDesbloqueio() {
		log.info(new StringBuilder(">>>>>>>>> ")
				.append("Verificando bloqueio do sistema")
				.append(" - DATA/HORA: ")
				.append(DateFormat.getDateTimeInstance().format(new Date()))
				.append("<<<<<<<<<").toString());
		// The module cache is refreshed right after the remote query so the isSistemaBloquado
		// checks below compare against the stored state rather than a stale cache.
		int bloquear = consultarBloquearSistemaApi();
		ModuloHelper.atualizarModulos();
		/**
		 * Ocorreu um erro ao atualizar os dados.
		 */
		if (bloquear == NAO_EXECUTAR) {
			// On a failed query the stored state is left as it is, neither locking nor unlocking.
			log.error("Ocorreu um erro ao verificar o indicativo de bloqueio da empresa");
			return;
		}
		/**
		 * Sistema desbloqueado
		 */
		if (isSistemaBloquado() && bloquear == DESBLOQUEAR) {
			// Unlocking happens at any hour, while locking below also requires
			// isDataValidaBloqueio; since bloquear holds a single value, at most one of the two
			// branches runs.
			log.info("Sistema desbloqueado. A princípio o sistema estava bloqueado, porém, o indicativo de bloqueio foi removido");
			desbloquearSistema();
		}
		/**
		 * Bloqueio do sistema por inadimplência
		 */
		if (!isSistemaBloquado() && (bloquear == BLOQUEAR)
				&& isDataValidaBloqueio()) {
			// A BLOQUEAR result on a holiday or outside business hours is not applied now; it
			// takes effect on a later check that falls inside the allowed window.
			log.info("Sistema Bloqueado");
			bloquearSistema();
		}
		// This final refresh also covers the path where neither branch ran.
		ModuloHelper.atualizarModulos();
		StatusLineHelper.update();
	}

	public static void validarBloqueioDesbloqueioNotificacao() {
		log.info(new StringBuilder(">>>>>>>>> ")
				.append("Verificando bloqueio do sistema")
				.append(" - DATA/HORA: ")
				.append(DateFormat.getDateTimeInstance().format(new Date()))
				.append("<<<<<<<<<").toString());
		// Same decision as validarBloqueioDesbloqueio, but the query variant opens the warning
		// dialog; there is no trailing refresh because bloquearSistema and desbloquearSistema
		// refresh on their own.
		int bloquear = consultarBloquearSistemaApiNotificacao();
		ModuloHelper.atualizarModulos();
		/**
		 * Ocorreu um erro ao atualizar os dados.
		 */
		if (bloquear == NAO_EXECUTAR) {
			log.error("Ocorreu um erro ao verificar o indicativo de bloqueio da empresa");
			return;
		}
		/**
		 * Sistema desbloqueado
		 */
		if (isSistemaBloquado() && bloquear == DESBLOQUEAR) {
			log.info("Sistema desbloqueado. A princípio o sistema estava bloqueado, porém, o indicativo de bloqueio foi removido");
			desbloquearSistema();
		}
		/**
		 * Bloqueio do sistema por inadimplência
		 */
		if (!isSistemaBloquado() && (bloquear == BLOQUEAR)
				&& isDataValidaBloqueio()) {
			log.info("Sistema Bloqueado");
			bloquearSistema();
		}
	}

	@Deprecated
	public static int consultarBloquearSistema() {
		// A null response means the HTTP call failed, reported as NAO_EXECUTAR so the stored state
		// is kept.
		HttpResponse response = comunicarComPlanilha();
		if (response == null) {
			return NAO_EXECUTAR;
		}
		try (BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(response.getEntity().getContent()))) {
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				log.debug(line);
				// An HTML page in place of CSV means the sheet was not served, so no decision is
				// made.
				if (line.contains("<!DOCTYPE html>")) {
					log.warn("Não encontrado arquivo de referência para consultar inadimplentes");
					return NAO_EXECUTAR;
				}
				if (line.isEmpty()) {
					continue;
				}
				// Reaching this end marker before a row matching the company's CNPJ locks the
				// system; if the stream ends without the marker, the method falls through to
				// DESBLOQUEAR.
				if (line.toUpperCase().contains("FIM DO ARQUIVO")) {
					log.info("Não foi encontrada a empresa logada na lista de clientes. O sistema será bloquado!");
					return BLOQUEAR;
				}
				// Rows are split on every comma with no quote handling: index 0 is only logged,
				// index 1 must contain the CNPJ, index 2 is the SIM flag and index 3 the lock
				// date; header and non-matching rows are skipped.
				String[] linha = line.split(",");
				if (linha.length < 2
						|| linha[0].contains("LISTA DE EMPRESAS")
						|| !linha[1].contains(EmpresaHelper.getEmpresaLogada()
								.getCnpj())) {
					continue;
				}
				log.info(new StringBuilder().append("Encontrada a empresa [")
						.append(linha[0]).append(" - ").append(linha[1])
						.append("] na lista de clientes").toString());
				if (!linha[2].equalsIgnoreCase("SIM")) {
					log.info("Não existe indicativo de bloqueio para a empresa.");
					return DESBLOQUEAR;
				}
				Date dataBloqueio = FormatterHelper.parseDate(linha[3]);
				// compareTo(...) < 1 holds when the lock date is at or before the internet time,
				// so a date equal to now already locks; a later date only triggers the warning.
				if (dataBloqueio.compareTo(DateHelper.buscarDataHoraInternet()) < 1) {
					log.info("Esta empresa está com indicativo de bloqueio e dentro da data limite. O sistema será bloqueado");
					return BLOQUEAR;
				}
				alertarBloqueioNotificacao(dataBloqueio);
				return DESBLOQUEAR;
			}
		} catch (ParseException e) {
			log.error(
					"Ocorreu um erro ao converter data para bloqueio do sistema",
					e);
			return NAO_EXECUTAR;
		} catch (IOException e) {
			log.error("Ocorreu um erro ao buscar a lista de clientes", e);
			return NAO_EXECUTAR;
		}
		return DESBLOQUEAR;
	}

	/**
	 * @return HttpResponse se não ocorrer nenhum erro durante a comunicação com
	 *         a planilha null em caso de erros durante a comunicação
	 */
	private static HttpResponse comunicarComPlanilha() {
		log.debug("Iniciando comunicação via HTTP com a planilha de cobrança");
		try {
			// Any exception is logged and turned into a null return, which the caller maps to
			// NAO_EXECUTAR.
			HttpClient client = HttpClientBuilder.create().build();
			HttpGet request = new HttpGet(getEnderecoServidor());
			return client.execute(request);
		} catch (UnknownHostException e) {
			log.error(
					"Não foi possível estabelecer uma conexão com internet para ser feita a busca do arquivo.",
					e);
		} catch (ArrayIndexOutOfBoundsException e) {
			log.error("Erro ao validar os dados da lista de clientes. Certifique se houve modificações na lista!",
					e);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar ou manipular a lista de clientes", e);
		}
		return null;
	}

	public static int consultarBloquearSistemaApi() {
		log.debug("Iniciando comunicação via HTTP com a API de controle financeiro");
		// With the API switched off by configuration, this check never locks the system.
		if (PropertiesHelper.getApiModeDesativada()) {
			log.warn("API em modo desligado 'api.mode=AUS'. Não será feita a comunicação com a API");
			return DESBLOQUEAR;
		}
		try {
			Pair<Integer, Map<String, String>> retorno = new VelvonorApi()
					.verificaEmpresaBloqueada(EmpresaHelper.getEmpresaLogada());

			// retorno == nulo ou erro de comunicacao pega status diferente de
			// 200
			if (retorno.getLeft() != 200 || retorno.getRight() == null) {

				// Inside the non-200 branch only status 204 (company not found) locks; every other
				// status, and a 200 with a null body, counts as unlocked.
				if (retorno.getLeft() == 204) {
					log.info("Não foi encontrada a empresa logada na relação de clientes da API. O sistema será bloquado!");
					return BLOQUEAR;
				}
				return DESBLOQUEAR;

			}
			// Activity is reported for the company only after a 200 response with a body.
			new VelvonorApi().sendActivity(EmpresaHelper.getEmpresaLogada());
			// Boolean.valueOf is true only for a case-insensitive "true", so a missing or
			// different is_blocked value is read as not blocked.
			if (Boolean.valueOf(retorno.getRight().get("is_blocked"))) {
				log.info("Indicativo de bloqueio encontrado. O sistema será bloqueado imediatamente");
				return BLOQUEAR;
			}
			log.info("Não existe indicativo de bloqueio para a empresa logada.");
			Date dataBloqueio = FormatterHelper.parseDataMask(
					retorno.getRight().get("lock_date"), "yyyy-MM-dd");

			// A lock date after the internet time only warns; a date already passed with
			// is_blocked false still returns DESBLOQUEAR.
			if (dataBloqueio.compareTo(DateHelper.buscarDataHoraInternet()) > 0) {
				alertarBloqueio(dataBloqueio);
			}
			return DESBLOQUEAR;

		} catch (UnknownHostException e) {
			// Connection, parsing and data errors all yield NAO_EXECUTAR, so the callers leave the
			// stored lock state untouched.
			log.error(
					"Não foi possível estabelecer uma conexão com internet para ser feita a busca do arquivo.",
					e);
			return NAO_EXECUTAR;
		} catch (ArrayIndexOutOfBoundsException e) {
			log.error("Erro ao validar os dados da lista de clientes. Certifique se houve modificações na lista!",
					e);
			return NAO_EXECUTAR;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar ou manipular a lista de clientes", e);
			return NAO_EXECUTAR;
		}

	}

	/**
	 * Same as consultarBloquearSistemaApi except that a future lock date calls
	 * alertarBloqueioNotificacao, which opens the dialog.
	 */
	public static int consultarBloquearSistemaApiNotificacao() {
		log.debug("Iniciando comunicação via HTTP com a API de controle financeiro");
		if (PropertiesHelper.getApiModeDesativada()) {
			log.warn("API em modo desligado 'api.mode=AUS'. Não será feita a comunicação com a API");
			return DESBLOQUEAR;
		}
		try {
			Pair<Integer, Map<String, String>> retorno = new VelvonorApi()
					.verificaEmpresaBloqueada(EmpresaHelper.getEmpresaLogada());

			// retorno == nulo ou erro de comunicacao pega status diferente de
			// 200
			if (retorno.getLeft() != 200 || retorno.getRight() == null) {

				if (retorno.getLeft() == 204) {
					log.info("Não foi encontrada a empresa logada na relação de clientes da API. O sistema será bloquado!");
					return BLOQUEAR;
				}
				return DESBLOQUEAR;

			}
			new VelvonorApi().sendActivity(EmpresaHelper.getEmpresaLogada());
			if (Boolean.valueOf(retorno.getRight().get("is_blocked"))) {
				log.info("Indicativo de bloqueio encontrado. O sistema será bloqueado imediatamente");
				return BLOQUEAR;
			}
			log.info("Não existe indicativo de bloqueio para a empresa logada.");
			Date dataBloqueio = FormatterHelper.parseDataMask(
					retorno.getRight().get("lock_date"), "yyyy-MM-dd");

			if (dataBloqueio.compareTo(DateHelper.buscarDataHoraInternet()) > 0) {
				alertarBloqueioNotificacao(dataBloqueio);
			}
			return DESBLOQUEAR;

		} catch (UnknownHostException e) {
			log.error(
					"Não foi possível estabelecer uma conexão com internet para ser feita a busca do arquivo.",
					e);
			return NAO_EXECUTAR;
		} catch (ArrayIndexOutOfBoundsException e) {
			log.error("Erro ao validar os dados da lista de clientes. Certifique se houve modificações na lista!",
					e);
			return NAO_EXECUTAR;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar ou manipular a lista de clientes", e);
			return NAO_EXECUTAR;
		}

	}

	private static String getEnderecoServidor() {
		return URL_LISTA_CLIENTES;
	}

	private static boolean isDataValidaBloqueio() {
		// Locking is allowed only on a non-holiday and within business hours, as DateHelper judges
		// them for the local clock.
		if (DateHelper.isFeriado(new Date())) {
			return false;
		}
		return DateHelper.isHorarioComercial(new Date());
	}

	public static void alertarBloqueio(Date dataBloqueio) {
		// The value is treated as hours until the lock, and only 0 to 168 of them are formatted;
		// for example, 50 gives "2 DIAS e 2 horas. ".
		long horasParaBloqueio = DateHelper.calcularIntervalo(dataBloqueio,
				new Date(), 10);
		String tempo = null;
		if (horasParaBloqueio >= 0 && horasParaBloqueio <= 168) {
			if (horasParaBloqueio > 24) {
				/* Eh maior do que um dia */
				long horas = horasParaBloqueio % 24;
				horasParaBloqueio = horasParaBloqueio / 24;
				tempo = new StringBuilder()
						.append(horasParaBloqueio)
						.append(horasParaBloqueio > 1 ? " DIAS" : " DIA")
						.toString();
				if (horas > 0) {
					tempo = new StringBuilder().append(tempo).append(" e ")
							.append(horas)
							.append(horas > 1 ? " horas. " : " hora. ")
							.toString();
				}
			} else {
				tempo = new StringBuilder().append(horasParaBloqueio)
						.append(horasParaBloqueio > 1 ? " HORAS. " : " HORA. ")
						.toString();
			}

			return;
		}
	}

	public static void alertarBloqueioNotificacao(Date dataBloqueio) {
		// Treated as hours until the lock, and the dialog appears only for 0 to 96. For 30, 30 %
		// 24 = 6 and 30 / 24 = 1, giving "1 DIA E 6 HORAS. "; 48 gives "2 DIAS" with no hours
		// part; 24 stays in the hour branch as "24 HORAS. ".
		long horasParaBloqueio = DateHelper.calcularIntervalo(dataBloqueio,
				new Date(), 10);
		String tempo = null;
		if (horasParaBloqueio >= 0 && horasParaBloqueio <= 96) {
			if (horasParaBloqueio > 24) {
				/* Eh maior do que um dia */
				long horas = horasParaBloqueio % 24;
				horasParaBloqueio = horasParaBloqueio / 24;
				tempo = new StringBuilder()
						.append(horasParaBloqueio)
						.append(horasParaBloqueio > 1 ? " DIAS" : " DIA")
						.toString();
				if (horas > 0) {
					tempo = new StringBuilder().append(tempo).append(" E ")
							.append(horas)
							.append(horas > 1 ? " HORAS. " : " HORA. ")
							.toString();
				}
			} else {
				tempo = new StringBuilder().append(horasParaBloqueio)
						.append(horasParaBloqueio > 1 ? " HORAS. " : " HORA. ")
						.toString();

			}
			// String.format gets no arguments and the text has no specifiers, so message and
			// helpMessage are the literals exactly as written.
			final String message = String
					.format("Para evitar o bloqueio do sistema, regularize suas mensalidades agora. A interrupção causará perda imediata de acesso à todas as funcionalidades.");

			final String time = String.format("O BLOQUEIO OCORRERÁ EM: %s",
					tempo);

			final String helpMessage = String
					.format("Se você já realizou o pagamento, por favor, desconsidere esta mensagem.\n\nSe precisar de ajuda, fale com o setor financeiro pelo WhatsApp: (00)5555-0100.");

			// The dialog opens from a UIJob so it runs on the UI thread even when a background
			// check calls this method; the method returns before the dialog appears.
			new UIJob("") {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					new NotificacaoBloqueioDialog(time, message, helpMessage,
							"URGENTE: SEU SISTEMA SERÁ BLOQUEADO!").open();
					return Status.OK_STATUS;
				}
			}.schedule();

			return;
		}
	}

}
