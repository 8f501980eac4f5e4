package br.com.velvonor.ecf.aplicacao.utils;

import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.log4j.Logger;

import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Winspool;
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
		List<WinspoolExt.PRINTER_INFO_2> impressoras = new ArrayList<WinspoolExt.PRINTER_INFO_2>();
		if (Platform.isWindows()) {
			for (Winspool.PRINTER_INFO_2 info : WinspoolUtil.getPrinterInfo2()) {
				impressoras.add(criar(info.pPrinterName, info.pDriverName, info.pServerName));
			}
			return impressoras;
		}
		// Outside Windows, the service name fills both name and driver, and the server stays null.
		for (PrintService servico : PrintServiceLookup.lookupPrintServices(null, null)) {
			impressoras.add(criar(servico.getName(), servico.getName(), null));
		}
		return impressoras;
	}

	/**
	 * Informações da impressora pelo nome; não encontrada, uma informação com o nome vazio.
	 */
	public static WinspoolExt.PRINTER_INFO_2 getInformacoesImpressora(String nome) {
		// A null name, a lookup failure or no matching service all end in the empty-named info
		// below. This method never returns null.
		if (nome != null) {
			try {
				if (Platform.isWindows()) {
					Winspool.PRINTER_INFO_2 info = WinspoolUtil.getPrinterInfo2(nome);
					return criar(info.pPrinterName, info.pDriverName, info.pServerName);
				}
				for (PrintService servico : PrintServiceLookup.lookupPrintServices(null, null)) {
					if (nome.equals(servico.getName())) {
						return criar(servico.getName(), servico.getName(), null);
					}
				}
			} catch (RuntimeException e) {
				// Any RuntimeException from either lookup is only logged, and the empty result is
				// returned.
				log.warn("Impressora não encontrada: " + nome + " (" + e.getMessage() + ")");
			}
		}
		return criar("", "", null);
	}

	private static WinspoolExt.PRINTER_INFO_2 criar(String nome, String driver, String servidor) {
		WinspoolExt.PRINTER_INFO_2 info = new WinspoolExt.PRINTER_INFO_2();
		info.pPrinterName = nome;
		info.pDriverName = driver;
		info.pServerName = servidor;
		return info;
	}
}
