package br.com.velvonor.ecf.aplicacao.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.log4j.Logger;

import com.sun.jna.Platform;
import com.sun.jna.platform.win32.WinspoolUtil;

/**
 * Impressoras instaladas, com nome, driver e servidor: no Windows pelo spooler (WinspoolUtil); nos
 * outros sistemas pelos serviços de impressão do Java (CUPS), com o nome da fila como nome e
 * driver e sem servidor.
 */
public final class WinspoolUtilExt {

	private static Logger log = Logger.getLogger(WinspoolUtilExt.class);

	private WinspoolUtilExt() {
	}

	public static List<WinspoolExt.PRINTER_INFO_2> getListPrinter() {
		if (Platform.isWindows()) {
			return new ArrayList<WinspoolExt.PRINTER_INFO_2>(Arrays.asList(WinspoolUtil.getPrinterInfo2()));
		}
		List<WinspoolExt.PRINTER_INFO_2> impressoras = new ArrayList<WinspoolExt.PRINTER_INFO_2>();
		for (PrintService servico : PrintServiceLookup.lookupPrintServices(null, null)) {
			impressoras.add(criar(servico.getName()));
		}
		return impressoras;
	}

	/**
	 * Informações da impressora pelo nome; não encontrada, uma informação com o nome vazio.
	 */
	public static WinspoolExt.PRINTER_INFO_2 getInformacoesImpressora(String nome) {
		if (nome != null) {
			try {
				if (Platform.isWindows()) {
					return WinspoolUtil.getPrinterInfo2(nome);
				}
				for (PrintService servico : PrintServiceLookup.lookupPrintServices(null, null)) {
					if (nome.equals(servico.getName())) {
						return criar(servico.getName());
					}
				}
			} catch (RuntimeException e) {
				log.warn("Impressora não encontrada: " + nome + " (" + e.getMessage() + ")");
			}
		}
		return criar("");
	}

	private static WinspoolExt.PRINTER_INFO_2 criar(String nome) {
		WinspoolExt.PRINTER_INFO_2 info = new WinspoolExt.PRINTER_INFO_2();
		info.pPrinterName = nome;
		info.pDriverName = nome;
		return info;
	}
}
