package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.emissordoc.aplicacao.exceptions.QrCodeException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Imagens PNG dos QR Codes impressos no DACTE (CT-e), no DAMDFE (MDF-e) e no extrato do CF-e SAT
 * (venda e cancelamento).
 */
public final class QrCodeHelper {

	private static final int TAMANHO_IMAGEM = 300;

	private QrCodeHelper() {
	}

	/** QR Code do CT-e: o endereço de consulta devolvido na autorização (infCTeSupl). */
	public static void montarQrCode(Cte cte, String caminho) throws QrCodeException {
		if (StringUtils.isBlank(cte.getQrCode())) {
			throw new QrCodeException("O CT-e não possui o endereço do QR Code. Verifique se ele foi autorizado.");
		}
		gerarQrCode(cte.getQrCode(), caminho);
	}

	/** QR Code do MDF-e: o endereço de consulta devolvido na autorização (infMDFeSupl). */
	public static void montarQrCode(Manifesto manifesto, String caminho) throws QrCodeException {
		if (StringUtils.isBlank(manifesto.getQrCodeMdfe())) {
			throw new QrCodeException("O MDF-e não possui o endereço do QR Code. Verifique se ele foi autorizado.");
		}
		gerarQrCode(manifesto.getQrCodeMdfe(), caminho);
	}

	/** QR Code do CF-e SAT de venda. */
	public static void montarQrCode(CupomFiscal cupom, String caminho) throws QrCodeException {
		gerarQrCode(conteudoSat(cupom.getChaveAcesso(), cupom.getDataEmissao(), cupom.getValorTotalCupom(),
				cupom.getCpfDestinatario(), cupom.getAssinaturaQrCode()), caminho);
	}

	/** QR Code do CF-e SAT de cancelamento. */
	public static void montarQrCodeCancelamendo(CupomFiscal cupom, String caminho) throws QrCodeException {
		gerarQrCode(conteudoSat(cupom.getChaveAcessoCancelamento(), cupom.getDataCancelamento(), cupom.getValorTotalCupom(),
				cupom.getCpfDestinatario(), cupom.getAssinaturaCancelamentoQrCode()), caminho);
	}

	/**
	 * Conteúdo do QR Code do SAT: chave (44 dígitos) | data e hora (AAAAMMDDHHMMSS) | valor total |
	 * CPF/CNPJ do consumidor (ou vazio) | assinatura do QR Code devolvida pelo SAT.
	 */
	static String conteudoSat(String chave, Date data, BigDecimal valor, String cpfCnpj, String assinatura) throws QrCodeException {
		// Non-digits are stripped, so a formatted key or one with a prefix is accepted as long as
		// 44 digits remain.
		String digitos = chave == null ? "" : chave.replaceAll("\\D", "");
		if (digitos.length() != 44 || data == null || StringUtils.isBlank(assinatura)) {
			throw new QrCodeException("O CF-e não possui chave de acesso, data ou assinatura do QR Code. Verifique se ele foi emitido pelo SAT.");
		}
		// The date is formatted in the system time zone.
		return new StringBuilder(digitos).append('|').append(new SimpleDateFormat("yyyyMMddHHmmss").format(data)).append('|')
				.append((valor == null ? BigDecimal.ZERO : valor).setScale(2, RoundingMode.HALF_UP).toPlainString()).append('|')
				.append(cpfCnpj == null ? "" : cpfCnpj.replaceAll("\\D", "")).append('|').append(assinatura).toString();
	}

	/** Grava o QR Code do conteúdo em PNG no caminho informado (criando as pastas). */
	public static void gerarQrCode(String conteudo, String caminho) throws QrCodeException {
		try {
			// ZXing fits the code and its quiet zone into 300 x 300 pixels.
			BitMatrix matriz = new QRCodeWriter().encode(conteudo, BarcodeFormat.QR_CODE, TAMANHO_IMAGEM, TAMANHO_IMAGEM);
			BufferedImage imagem = new BufferedImage(matriz.getWidth(), matriz.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < matriz.getWidth(); x++) {
				for (int y = 0; y < matriz.getHeight(); y++) {
					imagem.setRGB(x, y, matriz.get(x, y) ? 0x000000 : 0xFFFFFF);
				}
			}
			File arquivo = new File(caminho);
			// A bare file name has no parent folder to create.
			if (arquivo.getParentFile() != null) {
				arquivo.getParentFile().mkdirs();
			}
			// An existing file at the path is overwritten.
			ImageIO.write(imagem, "png", arquivo);
		} catch (WriterException | IOException e) {
			throw new QrCodeException(e);
		}
	}
}
