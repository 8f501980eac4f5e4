/*
 * Loads a captcha image, shows it in a CaptchaDialog and returns the text the user types. The
 * public overloads all lead to one private showCaptchaWindow, which can run the dialog through
 * Display.syncExec. The results leave the Runnable through a Pair and a SingleValue holder.
 * loadImage reads the image from a data URI, from an Apache HttpClient with an optional context,
 * or from a plain HttpURLConnection. Loading failures are sent to the VelvonorApi error task
 * before being rethrown. The charset and tag helpers are separate utilities.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.api.ReasonErrorTaskEnum;
import br.com.velvonor.ecf.aplicacao.exceptions.CancelledException;
import br.com.velvonor.ecf.aplicacao.exceptions.CaptchaLoadingException;
import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.aplicacao.utils.SingleValue;
import br.com.velvonor.ecf.telas.dialogs.CaptchaDialog;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.htmlcleaner.TagNode;

@SuppressWarnings("nls")
public class CaptchaHelper {
	static Logger log = Logger.getLogger(CaptchaHelper.class);

	private CaptchaHelper() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Runs the dialog on the calling thread with no HttpContext, so the caller must already be on
	 * the SWT UI thread.
	 */
	public static String showCaptchaWindow(HttpClient httpClient, String urlCaptcha) throws MalformedURLException, IOException, CancelledException {
		return showCaptchaWindow(httpClient, null, urlCaptcha, false);
	}

	public static String showCaptchaWindowInUIThread(HttpClient httpClient, HttpContext ctx, String urlCaptcha) throws MalformedURLException, IOException, CancelledException {
		return showCaptchaWindow(httpClient, ctx, urlCaptcha, true);
	}

	public static String showCaptchaWindowInUIThread(HttpClient httpClient, String urlCaptcha) throws MalformedURLException, IOException, CancelledException {
		return showCaptchaWindowInUIThread(httpClient, null, urlCaptcha);
	}

	public static String showCaptchaWindowInUIThread(String urlCaptcha) throws MalformedURLException, IOException, CancelledException {
		return showCaptchaWindow(null, null, urlCaptcha, true);
	}

	/**
	 * Returns the typed text on OK and throws CancelledException on CANCEL. It rethrows a recorded
	 * CaptchaLoadingException and returns null in every other case.
	 */
	private static String showCaptchaWindow(final HttpClient httpClient, final HttpContext ctx, final String urlCaptcha, boolean forceUIThread)
			throws MalformedURLException, IOException, CancelledException {
		final Pair<Integer, String> pair = Pair.create();
		final SingleValue<CaptchaLoadingException> exception = SingleValue.create();
		// -1 marks that dialog.open never returned, which the switch below tells apart from the OK
		// and CANCEL codes.
		pair.setLeft(-1);

		final Runnable getCaptcha = new Runnable() {
			@Override
			public void run() {
				CaptchaDialog dialog = new CaptchaDialog(ShellHelper.getModalShell(), true) {

					@Override
					@SneakyThrows
					protected Image getCaptchaImage() {
						try (InputStream stream = loadImage(Optional.fromNullable(httpClient), Optional.fromNullable(ctx), urlCaptcha)) {
							return new Image(Display.getCurrent(), stream);
						} catch (CaptchaLoadingException e) {
							envioErrorTaskException(e, "Erro ao carregar o captcha.");
							// It is rethrown unchanged so the catch around dialog.open can store
							// it for the calling thread. Other failures are wrapped in
							// RuntimeException instead.
							throw e;
						} catch (Exception e) {
							envioErrorTaskException(e, "Erro ao buscar a imagem.");
							log.error("Erro ao buscar a imagem.", e);
							throw new RuntimeException(e);
						}
					}

				};
				try {
					pair.setBoth(dialog.open(), dialog.getCaptchaText());
				} catch (CaptchaLoadingException e) {
					exception.set(e);
				}
			}
		};
		if (forceUIThread) {
			// syncExec blocks until the Runnable finishes, so pair and exception are filled by the
			// time the switch reads them.
			Display.getDefault().syncExec(getCaptcha);
		} else {
			getCaptcha.run();
		}

		switch (pair.getLeft()) {
		case CaptchaDialog.OK:
			return pair.getRight();
		case CaptchaDialog.CANCEL:
			throw new CancelledException("Captura do captcha cancelado.");
		// No result was stored, so a recorded loading exception is rethrown on the calling thread.
		// Without one the method falls through to return null.
		case -1:
			if (exception.isPresent()) {
				throw exception.get();
			}
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * This variant always uses a plain HttpURLConnection and checks no status code. Failures are
	 * reported and then wrapped in RuntimeException, and any result but OK gives null.
	 */
	public static String showCaptchaWindow(final String urlCaptcha) throws MalformedURLException, IOException {
		CaptchaDialog dialog = new CaptchaDialog(ShellHelper.getModalShell()) {

			@Override
			protected Image getCaptchaImage() {
				try {
					final HttpURLConnection conexao = (HttpURLConnection) new URL(urlCaptcha).openConnection();
					conexao.setUseCaches(false);
					Image imagem = new Image(Display.getCurrent(), conexao.getInputStream());
					conexao.disconnect();
					return imagem;
				} catch (MalformedURLException e) {
					envioErrorTaskException(e, "Erro ao acessar a url \"".concat(urlCaptcha).concat("\" para buscar a imagem CAPTCHA."));
					throw new RuntimeException("Erro ao acessar a url \"".concat(urlCaptcha).concat("\" para buscar a imagem CAPTCHA."), e);
				} catch (IOException e) {
					envioErrorTaskException(e, "Erro ao ler a imagem CAPTCHA.");
					throw new RuntimeException("Erro ao ler a imagem CAPTCHA.", e);
				}
			}
		};

		if (dialog.open() == CaptchaDialog.OK) {
			return dialog.getCaptchaText();
		}
		return null;
	}

	/**
	 * Only the first Content-Type header is scanned. A charset parameter returns at once,
	 * upper-cased, so "text/html; charset=utf-8" gives "UTF-8". An element named charset is only
	 * remembered, and a null response yields null.
	 */
	public static String getCharsetFromHeader(HttpResponse response) {
		String charset = null;
		if ((response != null) && response.containsHeader("Content-Type")) {
			Header charsetHeader = response.getFirstHeader("Content-Type");
			for (HeaderElement headerElement : charsetHeader.getElements()) {
				if (headerElement.getName().equalsIgnoreCase("charset")) {
					charset = headerElement.getValue();
				}
				NameValuePair parm = headerElement.getParameterByName("charset");
				if ((parm != null) && !StringUtils.isEmpty(parm.getValue())) {
					return parm.getValue().toUpperCase();
				}
			}
		}
		return charset;
	}

	public static InputStream loadImage(Optional<HttpClient> httpClient, Optional<HttpContext> context, String urlCaptcha) throws MalformedURLException, IOException,
			CaptchaLoadingException {
		// Data URIs are decoded as UTF-8 into an in-memory stream, with no network access.
		if (urlCaptcha.startsWith("data:")) {
			DataUri parsed = DataUri.parse(urlCaptcha, Charset.forName("utf-8"));
			return new ByteArrayInputStream(parsed.getData());
		}
		HttpURLConnection conexao = null;
		// Without an HttpClient a new uncached connection is opened. Any response code other than
		// 200 throws CaptchaLoadingException.
		if (!httpClient.isPresent()) {
			conexao = (HttpURLConnection) new URL(urlCaptcha).openConnection();
			conexao.setUseCaches(false);
		}
		if (!httpClient.isPresent() && (conexao != null)) {
			log.info(String.format("Response [%s] - %s, URL: [%s]", conexao.getResponseCode(), conexao.getResponseMessage(), conexao.getURL().toExternalForm()));
			if (conexao.getResponseCode() != 200) {
				throw new CaptchaLoadingException(String.format("Erro ao carregar a imagem CAPTCHA. Erro: [%s - %s], URL: [%s]", conexao.getResponseCode(), conexao.getResponseMessage(),
						conexao.getURL().toExternalForm()));
			}
		}
		if (httpClient.isPresent()) {
			HttpGet get = new HttpGet(urlCaptcha);
			HttpResponse response = httpClient.get().execute(get, context.orNull());
			int returnCode = response.getStatusLine().getStatusCode();
			log.info(String.format("Response [%s] - %s, URL: [%s]", returnCode, response.getStatusLine().getReasonPhrase(), get.getURI().toURL().toExternalForm()));
			// With an HttpClient only codes of 400 and above count as errors, so any lower code
			// returns the entity content.
			if (returnCode >= 400) {
				throw new CaptchaLoadingException(String.format("Erro ao buscar a imagem na URL [%s]. Return code: [%s] - [%s].", get.getURI().toURL().toExternalForm(), returnCode, response
						.getStatusLine().getReasonPhrase()));
			}
			// The caller gets the open entity stream and must close it, as the try-with-resources
			// in the dialog does.
			return response.getEntity().getContent();
		}
		if (conexao == null) {
			return null;
		}
		return conexao.getInputStream();
	}

	/**
	 * Builds only an opening tag from the node name and attributes, in the map's order and without
	 * escaping values. A node img with src=a becomes <img src="a">.
	 */
	public static String nodeToString(TagNode node) {
		String text = node.getName();
		Map<String, String> map = node.getAttributes();
		if (map != null) {
			for (String key : map.keySet()) {
				String value = map.get(key);
				text = text + " " + key + "=\"" + value + "\"";
			}
		}

		return "<" + text + ">";
	}

	public static String charsetOrDefault(HttpResponse response) {
		// Falls back to "UTF-8" when the response is null, has no Content-Type or has no charset
		// in it.
		return MoreObjects.firstNonNull(getCharsetFromHeader(response), "UTF-8");
	}

	/**
	 * Sends the message and stack trace to the VelvonorApi error task for the logged company.
	 */
	static void envioErrorTaskException(Exception e, String erro) {
		String stackTrace = ExceptionHelper.getStackTrace(e);
		new VelvonorApi().sendErrorTask(EmpresaHelper.getEmpresaLogada(), erro, stackTrace, ReasonErrorTaskEnum.ERRO);
	}

}
