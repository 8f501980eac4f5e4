/*
 * Shows small popups from any thread. The public notify overloads choose how long a popup stays;
 * the private notify logs it and moves to the UI thread with asyncExec; abrir builds, colours and
 * places the shell and arms its auto-close timer. The static ABERTAS list is shared by all
 * instances and holds the open shells, so posicionar can stack a new popup above them; each shell
 * leaves the list on dispose. Colours, font and background image are created per popup and freed
 * together when it closes. User settings are read by property name, and a missing setting means
 * the type's default layout.
 */
package br.com.velvonor.ecf.telas.notifier;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroNotificacaoService;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.beans.typed.PojoProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Notificação que aparece no canto inferior direito da tela e some sozinha depois de alguns
 * segundos; um clique a fecha (numa notificação de erro com exceção, o clique mostra os detalhes).
 * Pode ser chamada de qualquer thread. O layout de cores e a transparência vêm das configurações
 * de notificação do usuário logado (ConfigurarNotifierDialog).
 */
public class NotifierDialog {

	private static Logger log = Logger.getLogger(NotifierDialog.class);

	/** Segundos na tela quando não informado. */
	private static final int TEMPO_PADRAO = 6;

	/**
	 * Width passed to computeSize; the message label wraps at this minus 60, which leaves room for
	 * the icon column, spacing and margins.
	 */
	private static final int LARGURA = 320;

	/**
	 * Shell alpha out of 255 (fully opaque), used only when the user turned transparency on.
	 */
	private static final int ALPHA_TRANSPARENTE = 210;

	/** Notificações abertas, de baixo para cima, para empilhar as novas acima. */
	private static final List<Shell> ABERTAS = new ArrayList<Shell>();

	/**
	 * Errors stay twice as long: 12 seconds instead of 6.
	 */
	public void notify(String titulo, String mensagem, NotificationType tipo) {
		notify(titulo, mensagem, tipo, tipo == NotificationType.ERROR ? TEMPO_PADRAO * 2 : TEMPO_PADRAO, null);
	}

	public void notify(String titulo, String mensagem, NotificationType tipo, int segundos) {
		notify(titulo, mensagem, tipo, segundos, null);
	}

	/**
	 * With an exception the popup stays 12 seconds whatever its type, and a click opens the stack
	 * trace.
	 */
	public void notify(String titulo, String mensagem, NotificationType tipo, Exception excecao) {
		notify(titulo, mensagem, tipo, TEMPO_PADRAO * 2, excecao);
	}

	/**
	 * Logs before any UI work, so the message is recorded even when the display is gone or the
	 * popup fails to open.
	 */
	private void notify(final String titulo, final String mensagem, final NotificationType tipo, final int segundos,
			final Exception excecao) {
		log.info("Notificação [" + tipo + "] " + titulo + ": " + mensagem);
		final Display display = Display.getDefault();
		// A disposed display has nothing to show on, so the call is dropped instead of queuing
		// work.
		if (display.isDisposed()) {
			return;
		}
		// asyncExec queues the popup on the UI thread, which lets background jobs call this class;
		// the caller returns before the popup exists.
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				// A runtime failure while building the popup is logged, not thrown out of the UI
				// runnable.
				try {
					abrir(display, titulo, mensagem, tipo, segundos, excecao);
				} catch (RuntimeException e) {
					log.error("Não foi possível mostrar a notificação", e);
				}
			}
		});
	}

	private void abrir(final Display display, String titulo, String mensagem, NotificationType tipo, int segundos,
			final Exception excecao) {
		Object parametro = buscarParametro();
		ColorNotifierEnum layout = tipo.getLayoutPadrao();
		// Null when there are no settings or no such property, and then the type's default layout
		// stays.
		ColorNotifierEnum layoutUsuario = (ColorNotifierEnum) propriedade(parametro, "layoutNotficacao");
		// O layout do usuário vale para as informações; com "todas as notificações", para todas.
		if (layoutUsuario != null && (tipo == NotificationType.INFO || Boolean.TRUE.equals(propriedade(parametro, "utilizarTodasNotificacoes")))) {
			layout = layoutUsuario;
		}

		// No title bar, kept above other windows, a tool window, and it does not take keyboard
		// focus from the window in use.
		final Shell shell = new Shell(display, SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 10;
		gl.marginHeight = 8;
		gl.horizontalSpacing = 8;
		shell.setLayout(gl);
		// Makes the labels show the shell's gradient background image instead of their own fill.
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);

		final Color corTitulo = new Color(display, layout.getCorTitulo());
		final Color corTexto = new Color(display, layout.getCorTexto());
		FontData fd = shell.getFont().getFontData()[0];
		// The title uses the shell's font one point larger and bold; this Font and the two Colors
		// are disposed by the Dispose listener below.
		final Font fonteTitulo = new Font(display, fd.getName(), fd.getHeight() + 1, SWT.BOLD);

		Label lblImagem = new Label(shell, SWT.NONE);
		lblImagem.setImage(tipo.getImage());
		// The icon spans two rows, so the title and the message stack in the second column.
		lblImagem.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 2));

		Label lblTitulo = new Label(shell, SWT.NONE);
		lblTitulo.setText(titulo == null ? "" : titulo);
		lblTitulo.setFont(fonteTitulo);
		lblTitulo.setForeground(corTitulo);
		lblTitulo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label lblMensagem = new Label(shell, SWT.WRAP);
		lblMensagem.setText(mensagem == null ? "" : mensagem);
		lblMensagem.setForeground(corTexto);
		GridData gdMensagem = new GridData(SWT.FILL, SWT.FILL, true, true);
		gdMensagem.widthHint = LARGURA - 60;
		lblMensagem.setLayoutData(gdMensagem);

		// Height is computed for the fixed width, so the wrapped message decides how tall the
		// popup is; the background is then drawn at exactly that size.
		Point tamanho = shell.computeSize(LARGURA, SWT.DEFAULT);
		final Image fundo = criarFundo(display, tamanho, layout);
		shell.setBackgroundImage(fundo);
		shell.setSize(tamanho);
		// Only an explicit Boolean.TRUE turns transparency on; null or a missing setting keeps the
		// popup opaque.
		if (Boolean.TRUE.equals(propriedade(parametro, "transparenciaNotificacao"))) {
			shell.setAlpha(ALPHA_TRANSPARENTE);
		}
		// Must come after setSize, because posicionar reads the shell's size to place it.
		posicionar(display, shell);

		// A click closes the popup first and then, if an exception was given, opens ErroDialog
		// with its stack trace and the message.
		Listener clique = event -> {
			fechar(shell);
			if (excecao != null) {
				new ErroDialog(ExceptionHelper.getStackTrace(excecao)).setMensagem(mensagem).open();
			}
		};
		shell.addListener(SWT.MouseUp, clique);
		// Labels get their own mouse events, so each child needs the listener too, or a click on
		// the text would not close the popup.
		for (Control filho : shell.getChildren()) {
			filho.addListener(SWT.MouseUp, clique);
		}
		// Runs however the shell closes (click, timer or display shutdown), so the resources are
		// freed and the list entry is removed in every case.
		shell.addListener(SWT.Dispose, event -> {
			ABERTAS.remove(shell);
			corTitulo.dispose();
			corTexto.dispose();
			fonteTitulo.dispose();
			fundo.dispose();
		});

		// Added after posicionar, so the new shell is not counted against its own position.
		ABERTAS.add(shell);
		shell.setVisible(true);
		// Zero or negative seconds become 1; fechar checks isDisposed because a click may already
		// have closed the shell.
		display.timerExec(Math.max(segundos, 1) * 1000, () -> fechar(shell));
	}

	private static Image criarFundo(Display display, Point tamanho, ColorNotifierEnum layout) {
		// At least 1x1, because SWT rejects an image with a zero dimension.
		Image imagem = new Image(display, Math.max(tamanho.x, 1), Math.max(tamanho.y, 1));
		GC gc = new GC(imagem);
		Color inicio = new Color(display, layout.getInicioGradiente());
		Color fim = new Color(display, layout.getFimGradiente());
		gc.setForeground(inicio);
		gc.setBackground(fim);
		// Vertical gradient from inicio at the top to fim at the bottom, then a one-pixel border
		// in the fim colour.
		gc.fillGradientRectangle(0, 0, tamanho.x, tamanho.y, true);
		gc.setForeground(fim);
		gc.drawRectangle(0, 0, tamanho.x - 1, tamanho.y - 1);
		// The GC and the temporary Colors are freed here; only the Image outlives the call, and it
		// is disposed with the shell.
		gc.dispose();
		inicio.dispose();
		fim.dispose();
		return imagem;
	}

	/** No canto inferior direito, acima das notificações ainda abertas. */
	private static void posicionar(Display display, Shell shell) {
		Rectangle area = display.getPrimaryMonitor().getClientArea();
		// Starts 10 px above the bottom and rises to 5 px above the highest open popup: with a
		// client area from 0 to 1040 and an open popup at y 900, y is 895, so a popup 100 px tall
		// goes at 795.
		int y = area.y + area.height - 10;
		for (Shell aberta : ABERTAS) {
			if (!aberta.isDisposed()) {
				y = Math.min(y, aberta.getLocation().y - 5);
			}
		}
		Point tamanho = shell.getSize();
		// Sits 10 px from the right edge; Math.max stops the stack at the top of the area, where
		// new popups then overlap.
		shell.setLocation(area.x + area.width - tamanho.x - 10, Math.max(area.y, y - tamanho.y));
	}

	private static void fechar(Shell shell) {
		if (!shell.isDisposed()) {
			shell.dispose();
		}
	}

	/** Configurações do usuário logado; sem usuário ou sem banco, nenhuma. */
	private static Object buscarParametro() {
		// Any runtime failure, such as no logged-in user or no database, counts as no settings, so
		// the popup still shows with default colours.
		try {
			return new ParametroNotificacaoService().findParametroUsuarioLogado();
		} catch (RuntimeException e) {
			log.debug("Sem configurações de notificação: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Lê a configuração pelo nome da propriedade, o mesmo que ConfigurarNotifierDialog liga aos
	 * campos.
	 */
	private static Object propriedade(Object parametro, String nome) {
		if (parametro == null) {
			return null;
		}
		try {
			// Reads the value through the getter of that name; an unknown name throws, is logged
			// at debug and gives null.
			return PojoProperties.value(nome).getValue(parametro);
		} catch (RuntimeException e) {
			log.debug("Configuração de notificação sem a propriedade " + nome);
			return null;
		}
	}
}
