package br.com.velvonor.ecf.telas.notifier;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.graphics.RGB;

/**
 * Layouts de cores da notificação: gradiente do fundo (de cima para baixo), cor do título e do
 * texto. O usuário escolhe um em "Configurações da notificação" (ParametroNotificacao).
 */
public enum ColorNotifierEnum {

	/**
	 * The arguments are, in order: description, gradient top, gradient bottom, title colour and
	 * text colour. ESCURO is light on dark, so its text colours are near white.
	 */
	CINZA("Cinza", new RGB(250, 250, 250), new RGB(220, 220, 220), new RGB(40, 40, 40), new RGB(60, 60, 60)),
	AZUL("Azul", new RGB(230, 242, 255), new RGB(180, 210, 245), new RGB(0, 60, 130), new RGB(30, 30, 30)),
	VERDE("Verde", new RGB(232, 250, 232), new RGB(180, 230, 180), new RGB(0, 100, 0), new RGB(30, 30, 30)),
	AMARELO("Amarelo", new RGB(255, 250, 220), new RGB(250, 225, 150), new RGB(130, 80, 0), new RGB(30, 30, 30)),
	VERMELHO("Vermelho", new RGB(255, 235, 235), new RGB(245, 180, 180), new RGB(150, 0, 0), new RGB(30, 30, 30)),
	ESCURO("Escuro", new RGB(70, 70, 70), new RGB(30, 30, 30), new RGB(255, 255, 255), new RGB(230, 230, 230));

	/**
	 * RGB has public mutable fields. Since each RGB here is shared by every notification, callers
	 * must not change the returned values.
	 */
	private final String descricao;
	private final RGB inicioGradiente;
	private final RGB fimGradiente;
	private final RGB corTitulo;
	private final RGB corTexto;

	private ColorNotifierEnum(String descricao, RGB inicioGradiente, RGB fimGradiente, RGB corTitulo, RGB corTexto) {
		this.descricao = descricao;
		this.inicioGradiente = inicioGradiente;
		this.fimGradiente = fimGradiente;
		this.corTitulo = corTitulo;
		this.corTexto = corTexto;
	}

	/** Os layouts que o usuário pode escolher. */
	public static List<ColorNotifierEnum> getAllDisponiveis() {
		// Every constant is offered, so a new entry becomes selectable at once. The list is
		// fixed-size.
		return Arrays.asList(values());
	}

	public String getDescricao() {
		return descricao;
	}

	public RGB getInicioGradiente() {
		return inicioGradiente;
	}

	public RGB getFimGradiente() {
		return fimGradiente;
	}

	public RGB getCorTitulo() {
		return corTitulo;
	}

	public RGB getCorTexto() {
		return corTexto;
	}
}
