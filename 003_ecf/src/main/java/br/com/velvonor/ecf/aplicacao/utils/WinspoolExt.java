package br.com.velvonor.ecf.aplicacao.utils;

/**
 * Tipos do spooler de impressão usados pela aplicação: do PRINTER_INFO_2 do Windows, os campos
 * que ela lê (nome, driver e servidor da impressora), preenchidos por WinspoolUtilExt.
 */
public interface WinspoolExt {

	/**
	 * pServerName is null for printers listed outside Windows.
	 */
	class PRINTER_INFO_2 {
		public String pPrinterName;
		public String pDriverName;
		public String pServerName;
	}
}
