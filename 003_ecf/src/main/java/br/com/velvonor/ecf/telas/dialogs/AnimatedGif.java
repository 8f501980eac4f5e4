package br.com.velvonor.ecf.telas.dialogs;

import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Indicador de "carregando": mostra os quadros do GIF animado assets/funcoes/carregando.gif do
 * plug-in entre animate() e stop(). Sem o arquivo, fica vazio.
 */
public class AnimatedGif extends Canvas {

	private static Logger log = Logger.getLogger(AnimatedGif.class);

	private static final String GIF = "assets/funcoes/carregando.gif";

	private ImageData[] quadros = new ImageData[0];
	private Image imagem;
	private int quadro;
	private boolean animando;

	public AnimatedGif(Composite parent, int style) {
		// Double buffering keeps the frame swap on each redraw from flickering.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		carregar();
		addPaintListener(e -> {
			if (imagem != null && !imagem.isDisposed()) {
				e.gc.drawImage(imagem, 0, 0);
			}
		});
		// SWT images are not freed by garbage collection, so the current frame is disposed along
		// with the widget.
		addDisposeListener(e -> limpar());
	}

	private void carregar() {
		Bundle bundle = FrameworkUtil.getBundle(AnimatedGif.class);
		// When no OSGi bundle is running, the GIF is looked up through the class loader instead.
		URL url = bundle != null ? bundle.getEntry(GIF) : AnimatedGif.class.getClassLoader().getResource(GIF);
		if (url == null) {
			return;
		}
		try (InputStream entrada = url.openStream()) {
			quadros = new ImageLoader().load(entrada);
		} catch (Exception e) {
			log.warn("Não foi possível carregar " + GIF + ": " + e.getMessage());
		}
	}

	/** Começa (ou continua) a animação. */
	public void animate() {
		// This guard stops a second call from starting a second timer chain, which would double
		// the animation speed.
		if (animando || quadros.length == 0 || isDisposed()) {
			return;
		}
		animando = true;
		proximoQuadro();
	}

	private void proximoQuadro() {
		// A timer already queued when stop() runs or the widget is disposed ends here instead of
		// drawing.
		if (!animando || isDisposed()) {
			return;
		}
		// The previous frame's image is disposed before the new one replaces it.
		limpar();
		ImageData dados = quadros[quadro];
		imagem = new Image(getDisplay(), dados);
		redraw();
		// Wraps to frame 0 after the last frame. The delay has a floor of 50 ms, so a GIF that
		// declares 0 does not busy the UI thread.
		quadro = (quadro + 1) % quadros.length;
		// O atraso de cada quadro vem do GIF, em centésimos de segundo.
		getDisplay().timerExec(Math.max(dados.delayTime, 5) * 10, this::proximoQuadro);
	}

	/** Para a animação e apaga o indicador. */
	public void stop() {
		animando = false;
		quadro = 0;
		limpar();
		if (!isDisposed()) {
			redraw();
		}
	}

	private void limpar() {
		if (imagem != null && !imagem.isDisposed()) {
			imagem.dispose();
		}
		imagem = null;
	}
}
