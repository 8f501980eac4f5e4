package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Imagens da aplicação: o logotipo da empresa (relatórios e PDV), fotos de produtos e as
 * operações de redimensionar, gravar e ler imagens.
 */
public abstract class ImageHelper {

	private static Logger log = Logger.getLogger(ImageHelper.class);

	/** Logotipo padrão quando a empresa não tem imagem nas preferências. */
	private static final String LOGO_PADRAO = "about/germantechfull.png";

	private ImageHelper() {
	}

	/**
	 * O logotipo das preferências da empresa logada para o parâmetro "imagem" dos relatórios; null
	 * quando não há imagem ou ela não pode ser lida.
	 */
	public static BufferedImage getImagemLogo() {
		Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
		if (pref == null || pref.getImagem() == null) {
			return null;
		}
		try {
			// ImageIO.read also returns null when no reader knows the format.
			return ImageIO.read(new ByteArrayInputStream(pref.getImagem()));
		} catch (IOException e) {
			log.error("Não foi possível ler o logotipo da empresa", e);
			return null;
		}
	}

	/**
	 * O logotipo do PDV: a imagem das preferências (ou, sem ela, a imagem ECF); sem nenhuma, o
	 * logotipo do sistema. Precisa da thread de interface.
	 */
	public static Image getLogoPDV() {
		Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
		if (pref != null) {
			byte[] bytes = pref.getImagem() != null ? pref.getImagem() : pref.getImagemEcf();
			if (bytes != null) {
				try {
					// Display.getCurrent is null outside the UI thread.
					return new Image(Display.getCurrent(), new ByteArrayInputStream(bytes));
				} catch (RuntimeException e) {
					log.error("Não foi possível ler a imagem do PDV", e);
				}
			}
		}
		return ResourceManager.getPluginImage(LOGO_PADRAO);
	}

	/**
	 * A foto do produto ajustada ao quadro do logotipo (mantendo a proporção); sem foto, o
	 * logotipo do PDV.
	 */
	public static Image getImagemProduto(Produto produto) {
		if (produto != null && produto.getImagemProduto() != null) {
			try {
				Image foto = new Image(Display.getCurrent(), new ByteArrayInputStream(produto.getImagemProduto()));
				ImageData dados = foto.getImageData();
				// Fits into 300 x 190 keeping the proportion: 600 x 190 gives scale 0.5 and 300 x
				// 95. Smaller photos are never enlarged.
				double escala = Math.min(300d / dados.width, 190d / dados.height);
				if (escala < 1) {
					Image reduzida = resizeImagem(foto, (int) (dados.width * escala), (int) (dados.height * escala));
					// The original is freed once it has been copied; the caller owns the returned
					// image.
					foto.dispose();
					return reduzida;
				}
				return foto;
			} catch (RuntimeException e) {
				log.error("Não foi possível ler a foto do produto", e);
			}
		}
		Image logo = getLogoPDV();
		if (logo == null) {
			return null;
		}
		ImageData dados = logo.getImageData();
		// Square logos go to 200 x 200; any other logo is drawn at 500 x 190 whatever its
		// proportion.
		Image reduzida = dados.width == dados.height ? resizeImagem(logo, 200, 200) : resizeImagem(logo, 500, 190);
		// The default logo comes from the ResourceManager cache and is shared, so only a logo
		// built here is disposed.
		if (logo != ResourceManager.getPluginImage(LOGO_PADRAO)) {
			logo.dispose();
		}
		return reduzida;
	}

	/** Uma cópia da imagem com a largura e a altura informadas. */
	public static Image resizeImagem(Image imagem, int largura, int altura) {
		// Width and height are kept at least 1, since SWT does not accept an empty image. The
		// caller must dispose the copy; the source is left as is.
		Image nova = new Image(Display.getDefault(), Math.max(largura, 1), Math.max(altura, 1));
		GC gc = new GC(nova);
		gc.setAntialias(SWT.ON);
		gc.setInterpolation(SWT.HIGH);
		gc.drawImage(imagem, 0, 0, imagem.getBounds().width, imagem.getBounds().height, 0, 0, largura, altura);
		gc.dispose();
		return nova;
	}

	/** A imagem reduzida ou ampliada para a largura informada, mantendo a proporção. */
	public static Image getRedrawImagem(Image imagem, double largura) {
		ImageData dados = imagem.getImageData();
		int novaLargura = (int) Math.round(largura);
		// Example: 400 x 200 at width 100 gives height 50.
		int novaAltura = (int) Math.round(largura * dados.height / dados.width);
		return resizeImagem(imagem, novaLargura, novaAltura);
	}

	/** Uma cópia da imagem com margens transparentes (em pixels) em volta. */
	public static Image setPadding(Image imagem, int topo, int direita, int baixo, int esquerda) {
		if (imagem == null) {
			return null;
		}
		ImageData dados = imagem.getImageData();
		ImageData mascara = dados.getTransparencyMask();
		// 32-bit direct palette with separate alpha. The new alpha array starts at zero, so the
		// padding stays transparent.
		ImageData nova = new ImageData(dados.width + esquerda + direita, dados.height + topo + baixo, 32,
				new PaletteData(0xFF0000, 0xFF00, 0xFF));
		nova.alphaData = new byte[nova.width * nova.height];
		for (int y = 0; y < dados.height; y++) {
			for (int x = 0; x < dados.width; x++) {
				nova.setPixel(x + esquerda, y + topo, nova.palette.getPixel(dados.palette.getRGB(dados.getPixel(x, y))));
				// Pixels masked out become transparent; the rest keep their own alpha, or are
				// opaque when there is none.
				int alpha = mascara.getPixel(x, y) == 0 ? 0 : dados.alphaData != null ? dados.getAlpha(x, y) : 255;
				nova.setAlpha(x + esquerda, y + topo, alpha);
			}
		}
		return new Image(Display.getDefault(), nova);
	}

	/** Abre o arquivo de imagem informado. */
	public static Image criarImagem(String caminho) {
		return new Image(Display.getDefault(), caminho);
	}

	/** Grava a imagem por cima do arquivo, no formato indicado pela extensão (png ou jpg). */
	public static void substituirImagem(String caminho, Image imagem) {
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { imagem.getImageData() };
		// Any name not ending in ".png" is saved as JPEG.
		loader.save(caminho, caminho.toLowerCase().endsWith(".png") ? SWT.IMAGE_PNG : SWT.IMAGE_JPEG);
	}

	/** O conteúdo do arquivo. */
	public static byte[] imageToByte(File arquivo) throws IOException {
		return Files.readAllBytes(arquivo.toPath());
	}
}
