/*
 * Builds boleto objects and prints them. criarBoleto copies its inputs into a Boleto and adds
 * fixed fields. It then uses the bank code stored in Banco to pick the BancosEnum, computes the
 * formatted nosso número first, and then gets the barcode and digitable line from the bank class
 * that getBanco returns. Every print method goes through gerarJasperPrint, which asks each
 * boleto's bank class for a BoletoRelatorio, attaches the bank logo, and fills the compiled report
 * with a SEGUNDA_VIA flag. exportarPdf writes one temporary PDF. gerarZip writes one PDF per payer
 * document into a temporary folder and zips that folder.
 */
package br.com.velvonor.boletos;

import br.com.velvonor.boletos.bancos.BancoDoBrasil;
import br.com.velvonor.boletos.bancos.BancoInterface;
import br.com.velvonor.boletos.bancos.Banrisul;
import br.com.velvonor.boletos.bancos.Bradesco;
import br.com.velvonor.boletos.bancos.CaixaEconomicaFederal;
import br.com.velvonor.boletos.bancos.Cresol;
import br.com.velvonor.boletos.bancos.Itau;
import br.com.velvonor.boletos.bancos.Nordeste;
import br.com.velvonor.boletos.bancos.Safra;
import br.com.velvonor.boletos.bancos.Santander;
import br.com.velvonor.boletos.bancos.Sicoob;
import br.com.velvonor.boletos.bancos.Sicredi;
import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Banco;
import br.com.velvonor.boletos.common.Beneficiario;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.boletos.common.Endereco;
import br.com.velvonor.boletos.common.GeradorBoleto;
import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.boletos.util.FileHelper;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.common.Desconto;
import br.com.velvonor.remessaRetorno.common.Juros;
import br.com.velvonor.remessaRetorno.common.Multa;
import br.com.velvonor.remessaRetorno.common.enums.TipoBoletoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoInscricaoEmpresaEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.log4j.Logger;

/**
 * Monta boletos e os imprime. A classe do banco (escolhida pelo código do banco) calcula o nosso
 * número, o código de barras e a linha digitável e preenche o BoletoRelatorio, que o relatório
 * /reports/boleto/boleto.jasper imprime com o logotipo /reports/boleto/logos/&lt;código&gt;.png.
 */
public class GeradorBoletoAPI implements GeradorBoleto {

	/**
	 * Classpath resource paths. The report and the logos are opened again on every print call
	 * rather than cached.
	 */
	private static final String RELATORIO = "/reports/boleto/boleto.jasper";
	private static final String LOGOS = "/reports/boleto/logos/";

	/**
	 * Data base do fator de vencimento (FEBRABAN): o fator 1000 caiu em 03/07/2000 e, depois de
	 * 9999, o fator recomeça em 1000 (22/02/2025).
	 */
	private static final LocalDate DATA_BASE_FATOR = LocalDate.of(1997, 10, 7);

	private Logger log = Logger.getLogger(GeradorBoletoAPI.class);

	@Override
	public Pagador criarPagador(String nome, String documento, Endereco endereco) {
		return new Pagador(nome, documento, endereco);
	}

	@Override
	public Pagador criarPagador(String nome, String documento, Endereco endereco, TipoInscricaoEmpresaEnum tipoInscricaoSacado) {
		return new Pagador(nome, documento, endereco, tipoInscricaoSacado);
	}

	@Override
	public Pagador criarPagador(String nome, String documento, Endereco endereco, TipoInscricaoEmpresaEnum tipoInscricaoSacado,
			String telefone) {
		return new Pagador(nome, documento, endereco, tipoInscricaoSacado, telefone);
	}

	@Override
	public Beneficiario criarBeneficiario(String nome, String documento, Endereco endereco) {
		return new Beneficiario(nome, documento, endereco);
	}

	@Override
	public Endereco criarEndereco(String logradouro, String numero, String bairro, String cep, String cidade, String uf) {
		return new Endereco(logradouro, numero, bairro, cep, cidade, uf);
	}

	@Override
	public Banco criarBanco(String agencia, String digitoAgencia, String conta, String digitoConta, String carteira,
			String variacaoCarteira, String nossoNumero, String codigoCedente, String numeroConvenio, String digitoNumeroConvenio,
			BancosEnum banco) {
		// Only the bank's code string is kept from the enum; criarBoleto and gerarJasperPrint turn
		// it back into a BancosEnum with findByCodigo.
		return new Banco(agencia, digitoAgencia, conta, digitoConta, carteira, variacaoCarteira, nossoNumero, codigoCedente,
				numeroConvenio, digitoNumeroConvenio, banco.getCodigoBanco());
	}

	@Override
	public Boleto criarBoleto(TipoBoletoEnum tipo, Pagador pagador, Beneficiario beneficiario, Banco banco, Date dataDocumento,
			Date dataVencimento, Date dataProcessamento, BigDecimal valorBoleto, BigDecimal valorDescontos, BigDecimal valorDeducoes,
			BigDecimal valorMulta, BigDecimal valorAcrescimos, String instrucoes1, String instrucoes2, String instrucoes3,
			String instrucoes4, String instrucoes5, String instrucoes6, String instrucoes7, String instrucoes8, String instrucoes9,
			String numeroDocumento, int parcelaAtual, int parcelaTotal) {
		// The short overload stores null for tipoDocumento and numeroVenda.
		return criarBoleto(tipo, pagador, beneficiario, banco, dataDocumento, dataVencimento, dataProcessamento, valorBoleto,
				valorDescontos, valorDeducoes, valorMulta, valorAcrescimos, instrucoes1, instrucoes2, instrucoes3, instrucoes4,
				instrucoes5, instrucoes6, instrucoes7, instrucoes8, instrucoes9, numeroDocumento, parcelaAtual, parcelaTotal, null,
				null);
	}

	/**
	 * Monta o boleto e calcula, pela classe do banco, o nosso número formatado, o código de barras
	 * e a linha digitável. Na reimpressão, o código de barras e a linha digitável gravados no Banco
	 * são mantidos.
	 */
	public Boleto criarBoleto(TipoBoletoEnum tipo, Pagador pagador, Beneficiario beneficiario, Banco banco, Date dataDocumento,
			Date dataVencimento, Date dataProcessamento, BigDecimal valorBoleto, BigDecimal valorDescontos, BigDecimal valorDeducoes,
			BigDecimal valorMulta, BigDecimal valorAcrescimos, String instrucoes1, String instrucoes2, String instrucoes3,
			String instrucoes4, String instrucoes5, String instrucoes6, String instrucoes7, String instrucoes8, String instrucoes9,
			String numeroDocumento, int parcelaAtual, int parcelaTotal, String tipoDocumento, Long numeroVenda) {

		// The enum found here drives the payment location, the nosso número format and the choice
		// of bank class. A bank with no case in the switches below makes
		// montarNossoNumeroFormatado throw IllegalArgumentException.
		BancosEnum bancosEnum = BancosEnum.findByCodigo(banco.getCodigoBanco());

		Boleto boleto = new Boleto();
		boleto.setSacado(pagador);
		boleto.setCedente(beneficiario);
		boleto.setBanco(banco);
		boleto.setDataDocumento(dataDocumento);
		boleto.setDataVencimento(dataVencimento);
		boleto.setDataProcessamento(dataProcessamento);
		boleto.setValorBoleto(valorBoleto);
		boleto.setValorDescontos(valorDescontos);
		boleto.setValorDeducoes(valorDeducoes);
		boleto.setValorMulta(valorMulta);
		boleto.setValorAcrescimos(valorAcrescimos);
		boleto.setInstrucoes1(instrucoes1);
		boleto.setInstrucoes2(instrucoes2);
		boleto.setInstrucoes3(instrucoes3);
		boleto.setInstrucoes4(instrucoes4);
		boleto.setInstrucoes5(instrucoes5);
		boleto.setInstrucoes6(instrucoes6);
		boleto.setInstrucoes7(instrucoes7);
		boleto.setInstrucoes8(instrucoes8);
		boleto.setInstrucoes9(instrucoes9);
		boleto.setNumeroDocumento(numeroDocumento);
		boleto.setParcelaAtual(parcelaAtual);
		boleto.setParcelaTotal(parcelaTotal);
		boleto.setTipoDocumento(tipoDocumento);
		boleto.setNumeroVenda(numeroVenda);
		boleto.setLocal(bancosEnum.getLocalPagamento());
		// These species and currency fields are the same for every bank.
		boleto.setEspecieDocumento("DM");
		boleto.setEspecieMoeda("R$");
		boleto.setCodigoEspecieMoeda("9");

		// A Caixa lê o nosso número na composição do código de barras, então ele vem antes.
		banco.setNossoNumeroFormatado(montarNossoNumeroFormatado(bancosEnum, boleto));
		// Both the Banco and the Boleto hold the formatted value, so a bank class can read it from
		// either when composing the barcode.
		boleto.setNossoNumeroFormatado(banco.getNossoNumeroFormatado());

		BancoInterface bancoBoleto = getBanco(bancosEnum);
		// The barcode and the digitable line are checked separately. A Banco that stores only one
		// of them has the other computed by the bank class.
		boleto.setCodigoDeBarras(banco.getCodigoBarras() != null ? banco.getCodigoBarras() : bancoBoleto.montarCodigoDeBarras(boleto));
		boleto.setLinhaDigitavel(banco.getLinhaDigitavel() != null ? banco.getLinhaDigitavel() : bancoBoleto.montarLinhaDigitavel(boleto));
		log.info("Boleto " + numeroDocumento + " montado: " + boleto.getLinhaDigitavel());
		return boleto;
	}

	@Override
	public Boleto boletoJurosMultaDesconto(Boleto boleto, Juros juros, Multa multa, Desconto desconto) {
		// Mutates and returns the same instance. A null argument clears that field.
		boleto.setJuros(juros);
		boleto.setMulta(multa);
		boleto.setDesconto(desconto);
		return boleto;
	}

	/**
	 * Fator de vencimento FEBRABAN: dias desde 07/10/1997, de 1000 a 9999; a partir de 22/02/2025
	 * a contagem recomeça em 1000.
	 */
	public static String fatorVencimento(Boleto boleto) {
		// The conversion uses the JVM's default time zone, so the calendar day, and with it the
		// factor, depends on where the code runs.
		LocalDate vencimento = boleto.getDataVencimento().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		// The factor is the day count from DATA_BASE_FATOR to the due date. For example, a due
		// date 9999 days after the base gives "9999".
		long dias = ChronoUnit.DAYS.between(DATA_BASE_FATOR, vencimento);
		if (dias > 9999) {
			// Past 9999 the count wraps over a cycle of 9000 values starting at 1000. For example,
			// 10000 days gives 0 % 9000 + 1000 = 1000, 15000 gives 5000 + 1000 = 6000, and 19000
			// gives 1000 again.
			dias = (dias - 10000) % 9000 + 1000;
		}
		return String.valueOf(dias);
	}

	@Override
	public File gerarBoletoPDF(Boleto... boleto) throws JRException, IOException {
		// The PDF is a new file in the system temporary directory, with a random part between the
		// prefix and ".pdf"; the caller owns it.
		return exportarPdf(gerarBoletoJasperPrint(boleto), "Boletos");
	}

	@Override
	public File gerarSegundaViaPdf(Boleto... boleto) throws JRException, IOException {
		return exportarPdf(gerarSegundaViaJasperPrint(boleto), "Boletos 2 via");
	}

	@Override
	public File gerarZipBoletoSeparadoPorSacado(Boleto... boleto) throws JRException, IOException {
		// false selects the first copy. The second-copy variant differs only in the SEGUNDA_VIA
		// report parameter.
		return gerarZip(false, boleto);
	}

	@Override
	public File gerarSegundaViaZipSeparadoPorSacado(Boleto... boleto) throws JRException, IOException {
		return gerarZip(true, boleto);
	}

	@Override
	public JasperPrint gerarBoletoJasperPrint(Boleto... boleto) throws JRException, IOException {
		return gerarJasperPrint(false, boleto);
	}

	@Override
	public JasperPrint gerarSegundaViaJasperPrint(Boleto... boleto) throws JRException, IOException {
		return gerarJasperPrint(true, boleto);
	}

	/**
	 * Each boleto's bank is resolved on its own, so one print can mix banks. The report rows keep
	 * the order in which the boletos were passed.
	 */
	private JasperPrint gerarJasperPrint(boolean segundaVia, Boleto... boletos) throws JRException, IOException {
		List<BoletoRelatorio> relatorios = new ArrayList<BoletoRelatorio>();
		for (Boleto boleto : boletos) {
			BancosEnum bancosEnum = BancosEnum.findByCodigo(boleto.getBanco().getCodigoBanco());
			BoletoRelatorio relatorio = getBanco(bancosEnum).montarBoletoRelatorio(boleto);
			// The logo file is named by the bank code. try-with-resources closes the stream even
			// if reading the image fails.
			try (InputStream logo = GeradorBoletoAPI.class.getResourceAsStream(LOGOS + bancosEnum.getCodigoBanco() + ".png")) {
				relatorio.setImagemLogoBanco(ImageIO.read(logo));
			}
			relatorios.add(relatorio);
		}
		Map<String, Object> parametros = new HashMap<String, Object>();
		// SEGUNDA_VIA is the only report parameter; first and second copies share the same data
		// rows.
		parametros.put("SEGUNDA_VIA", segundaVia);
		try (InputStream relatorio = GeradorBoletoAPI.class.getResourceAsStream(RELATORIO)) {
			JasperReport jasperReport = (JasperReport) JRLoader.loadObject(relatorio);
			return JasperFillManager.fillReport(jasperReport, parametros, new JRBeanCollectionDataSource(relatorios));
		}
	}

	private File exportarPdf(JasperPrint jasperPrint, String nome) throws JRException, IOException {
		// A new unique temporary file is created on each call, so repeated exports never overwrite
		// one another.
		File pdf = File.createTempFile(nome + " - ", ".pdf");
		JasperExportManager.exportReportToPdfFile(jasperPrint, pdf.getPath());
		return pdf;
	}

	/**
	 * Um PDF por sacado (agrupados pelo CPF/CNPJ), todos num zip.
	 */
	private File gerarZip(boolean segundaVia, Boleto... boletos) throws JRException, IOException {
		// Groups by the payer's document. LinkedHashMap keeps the order in which documents first
		// appear, and boletos with the same document go into the same PDF.
		Map<String, List<Boleto>> porSacado = new LinkedHashMap<String, List<Boleto>>();
		for (Boleto boleto : boletos) {
			porSacado.computeIfAbsent(boleto.getSacado().getDocumento(), documento -> new ArrayList<Boleto>()).add(boleto);
		}
		File pasta = Files.createTempDirectory("Boletos").toFile();
		for (List<Boleto> boletosSacado : porSacado.values()) {
			// The file name comes from the first boleto of the group, even if later boletos with
			// that document carry a different name.
			Pagador sacado = boletosSacado.get(0).getSacado();
			// Replaces characters that file names cannot hold with underscores; for example, "A/B
			// - 12:3" becomes "A_B - 12_3".
			String nome = (sacado.getNome() + " - " + sacado.getDocumento()).replaceAll("[\\\\/:*?\"<>|]", "_");
			JasperExportManager.exportReportToPdfFile(gerarJasperPrint(segundaVia, boletosSacado.toArray(new Boleto[0])),
					new File(pasta, nome + ".pdf").getPath());
		}
		File zip = File.createTempFile("Boletos - ", ".zip");
		try {
			// Any failure while zipping is rethrown as an IOException, so callers handle a single
			// checked type.
			FileHelper.zipFolder(pasta.getPath(), zip.getPath());
		} catch (Exception e) {
			throw new IOException(e);
		}
		// The folder is emptied first because it must be empty before it can be deleted; only the
		// zip file is returned.
		FileHelper.clearDirectory(pasta);
		pasta.delete();
		return zip;
	}

	/**
	 * Returns a new bank instance on every call, so the bank classes hold no state between
	 * boletos.
	 */
	private static BancoInterface getBanco(BancosEnum banco) {
		switch (banco) {
		case BANCO_DO_BRASIL:
			return new BancoDoBrasil();
		case NORDESTE:
			return new Nordeste();
		case SANTANDER:
			return new Santander();
		case BANRISUL:
			return new Banrisul();
		case CAIXA_ECONOMICA_FEDERAL:
			return new CaixaEconomicaFederal();
		case ITAU:
			return new Itau();
		case SICREDI:
			return new Sicredi();
		case SICOOB:
			return new Sicoob();
		case BRADESCO:
			return new Bradesco();
		case SAFRA:
			return new Safra();
		case CRESOL:
			return new Cresol();
		default:
			throw new IllegalArgumentException("Banco sem boleto: " + banco);
		}
	}

	/**
	 * Nosso número como o banco o imprime; no Banco do Brasil é o convênio seguido do número, com
	 * 10 posições no convênio de 7.
	 */
	private static String montarNossoNumeroFormatado(BancosEnum bancosEnum, Boleto boleto) {
		Banco banco = boleto.getBanco();
		switch (bancosEnum) {
		case BANCO_DO_BRASIL:
			// For Banco do Brasil, a 7-character convênio is followed by the nosso número run
			// through preencherZeroEsquerda with width 10. Any other length is followed by the raw
			// number; for example, convênio "123456" and number "42" give "12345642".
			return banco.getNumeroConvenio() + (banco.getNumeroConvenio().length() == 7 ? FormatterHelper.preencherZeroEsquerda(banco.getNossoNumero(), 10) : banco.getNossoNumero());
		case NORDESTE:
			// Some bank classes format from the whole Boleto, some only from the Banco, and Caixa
			// uses a static method.
			return new Nordeste().montarNossoNumeroFormatado(boleto);
		case SANTANDER:
			return new Santander().montarNossoNumeroFormatado(banco);
		case BANRISUL:
			return new Banrisul().montarNossoNumeroFormatado(boleto);
		case CAIXA_ECONOMICA_FEDERAL:
			return CaixaEconomicaFederal.montarNossoNumeroFormatado(banco);
		case ITAU:
			return new Itau().montarNossoNumeroFormatado(boleto);
		case SICREDI:
			return new Sicredi().montarNossoNumeroFormatado(boleto);
		case SICOOB:
			return new Sicoob().montarNossoNumeroFormatado(boleto);
		case BRADESCO:
			return new Bradesco().montarNossoNumeroFormatado(boleto);
		case SAFRA:
			return new Safra().montarNossoNumeroFormatado(banco);
		case CRESOL:
			return new Cresol().montarNossoNumeroFormatado(boleto);
		default:
			throw new IllegalArgumentException("Banco sem boleto: " + bancosEnum);
		}
	}

}
