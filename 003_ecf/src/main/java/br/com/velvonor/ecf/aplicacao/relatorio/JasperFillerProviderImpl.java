/*
 * Default filler that passes both fill variants straight to JasperFillManager without any extra
 * logic. Only the connection variant carries the @DatabaseReportMethod marker.
 */
package br.com.velvonor.ecf.aplicacao.relatorio;

import br.com.velvonor.ecf.aplicacao.annotations.DatabaseReportMethod;

import java.sql.Connection;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

public class JasperFillerProviderImpl implements IJasperFillerProvider {

	@Override
	public JasperPrint fillReport(JasperReport report, Map<String, Object> parametros, JRDataSource dataSource) throws JRException {
		return JasperFillManager.fillReport(report, parametros, dataSource);
	}
	
	@Override
	@DatabaseReportMethod
	public JasperPrint fillReport(JasperReport report, Map<String, Object> parametros, Connection connection)
			throws JRException {
		// The connection is used as given and is not closed here; the caller keeps ownership of
		// it.
		return JasperFillManager.fillReport(report, parametros, connection);
	}

}
