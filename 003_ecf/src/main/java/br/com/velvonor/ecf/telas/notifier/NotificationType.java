package br.com.velvonor.ecf.telas.notifier;

import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import org.eclipse.swt.graphics.Image;

/**
 * Tipo da notificação: o ícone e o layout de cores usado quando o usuário não escolheu um layout
 * para todas as notificações.
 */
public enum NotificationType {

	/**
	 * FAVORITE shares AZUL with INFO, but only INFO takes the user's layout without the "all
	 * notifications" setting.
	 */
	ERROR("funcoes/deletarCancelar16.png", ColorNotifierEnum.VERMELHO),
	WARN("funcoes/warning16.png", ColorNotifierEnum.AMARELO),
	INFO("funcoes/info16.png", ColorNotifierEnum.AZUL),
	SUCCESS("funcoes/check16.png", ColorNotifierEnum.VERDE),
	FAVORITE("funcoes/favorito16.png", ColorNotifierEnum.AZUL),
	SUPPORT("funcoes/telefone16.png", ColorNotifierEnum.CINZA),
	CONFIG("parametros/param16.png", ColorNotifierEnum.CINZA);

	private final String imagem;
	private final ColorNotifierEnum layoutPadrao;

	private NotificationType(String imagem, ColorNotifierEnum layoutPadrao) {
		this.imagem = imagem;
		this.layoutPadrao = layoutPadrao;
	}

	public Image getImage() {
		// NotifierDialog does not dispose this image when the popup closes.
		return ImageCache.getImage(imagem);
	}

	public ColorNotifierEnum getLayoutPadrao() {
		return layoutPadrao;
	}
}
