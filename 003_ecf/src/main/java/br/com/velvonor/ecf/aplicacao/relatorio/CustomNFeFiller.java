package br.com.velvonor.ecf.aplicacao.relatorio;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.fill.JRVerticalFiller;

/**
 * Vertical filler that moves the column footer down once, when the second page is added.
 */
public class CustomNFeFiller extends JRVerticalFiller {

	/**
	 * Starts at -1 so the first page added brings the counter to 0 and the second to 1.
	 */
	private int pageNumber = -1;

	protected CustomNFeFiller(JasperReportsContext jasperReportsContext, JasperReport jasperReport)
			throws JRException {
		super(jasperReportsContext, jasperReport);
	}

	@Override
	protected void addPage(JRPrintPage page) {
		super.addPage(page);

		pageNumber++;

		// from the second page on, the column footer is shifted down by the page footer height
		if (pageNumber == 1) {
			// Applied only on reaching page 1, so the offset grows once and stays for all later
			// pages.
			columnFooterOffsetY += pageFooter.getHeight();
		}

	}

}
