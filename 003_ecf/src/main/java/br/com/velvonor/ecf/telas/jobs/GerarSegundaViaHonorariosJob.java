/*
 * Background job that builds one printable second-copy report for a set of bank slips. The caller
 * either passes the slip maps, or uses the no-arg constructor so that run fetches the logged-in
 * company's slips with status PENDENTE from VelvonorApi. From each map only "id" is read.
 * gerarBoletoApi then fetches the full record by that id and turns its string fields into Banco,
 * Pagador, Beneficiario, dates and amounts before GeradorBoletoAPI builds the Boleto. All slips
 * are rendered together into jprint, which the caller reads through getJprint after the job ends.
 */
package br.com.velvonor.ecf.telas.jobs;

import br.com.velvonor.boletos.GeradorBoletoAPI;
import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Banco;
import br.com.velvonor.boletos.common.Beneficiario;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.boletos.common.Endereco;
import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.remessaRetorno.common.enums.TipoBoletoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoInscricaoEmpresaEnum;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class GerarSegundaViaHonorariosJob extends Job {

	/**
	 * Replaced inside run when buscarTodosPendentes is true, so a list given to the first
	 * constructor is never used together with the pending lookup.
	 */
	private List<Map<String, String>> boletos;

	private GeradorBoletoAPI boletoAPI = new GeradorBoletoAPI();

	private boolean buscarTodosPendentes = false;

	/**
	 * Stays null when the list is empty or any handled exception occurs, because it is assigned
	 * only after every slip has been built.
	 */
	protected JasperPrint jprint;

	public GerarSegundaViaHonorariosJob(List<Map<String, String>> boletos) {
		super("Gerando segunda via");
		this.boletos = boletos;
	}

	public GerarSegundaViaHonorariosJob() {
		super("Gerando segunda via");
		this.buscarTodosPendentes = true;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Gerando a 2ª via do boleto", -1);
		try {
			if (this.buscarTodosPendentes)
				this.boletos = new VelvonorApi().getBoletosEmpresa(EmpresaHelper.getEmpresaLogada(), "PENDENTE");
			// An empty or missing list ends the job with a warning status rather than an empty
			// report.
			if (this.boletos == null || this.boletos.isEmpty())
				return MessageHelper.createWarningStatus("Nenhum débitos em aberto encontrado!");
			List<Boleto> boletosImpressao = Lists.newArrayList();
			// Each entry costs one more API call by id, and a ValidationException from any single
			// slip, such as an unknown bank, aborts the whole batch.
			for (Map<String, String> map : boletos) {
				boletosImpressao.add(this.gerarBoletoApi(map.get("id")));
			}
			this.jprint = boletoAPI.gerarSegundaViaJasperPrint(
					boletosImpressao.toArray(new Boleto[boletosImpressao.size()]));
		} catch (JRException | IOException | ValidationException e) {
			// Render, I/O and validation failures all end as CANCEL_STATUS with no message, so the
			// caller can only tell that jprint was not produced.
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	public JasperPrint getJprint() {
		return jprint;
	}

	private Boleto gerarBoletoApi(String boletoId) throws ValidationException {
		Map<String, String> boletoApi = new VelvonorApi().getBoletoById(boletoId);
		Banco banco = this.criarBanco(boletoApi);
		Date dataProcessamento = this.getDateBoleto(boletoApi, "dataprocessamento");
		Date dataVencimento = this.getDateBoleto(boletoApi, "datavencimento");
		Date dataDocumento = this.getDateBoleto(boletoApi, "datadocumento");
		// Caps the processing date at the due date: a record processed on the 10th and due on the
		// 5th prints the 5th for both. A processing date that failed to parse stays null.
		if (dataProcessamento != null && dataProcessamento.compareTo(dataVencimento) > 0) {
			dataProcessamento = dataVencimento;
		}
		return boletoAPI.criarBoleto(
				TipoBoletoEnum.PADRAO, // tipo
				this.criarPagador(boletoApi), // pagador
				this.criarCedente(boletoApi), // cedente
				banco, // banco
				dataDocumento, // dataDocumento
				dataVencimento, // dataVencimento
				dataProcessamento, // dataProcessamento
				new BigDecimal(boletoApi.get("valorboleto")), // valorTitulo
				new BigDecimal(boletoApi.get("valordescontos")), // valorDescontos
				new BigDecimal(boletoApi.get("valordeducoes")), // valorDeducoes
				new BigDecimal(boletoApi.get("valormulta")), // valorMulta
				new BigDecimal(boletoApi.get("valoracrescimos")), // valorAcrescimos
				boletoApi.get("instrucoes1"), // instrucoes1
				boletoApi.get("instrucoes2"), // instrucoes2
				boletoApi.get("instrucoes3"), // instrucoes3
				boletoApi.get("instrucoes4"), // instrucoes4
				boletoApi.get("instrucoes5"), // instrucoes5
				boletoApi.get("instrucoes6"), // instrucoes6
				boletoApi.get("instrucoes7"), // instrucoes7
				boletoApi.get("instrucoes8"), // instrucoes8
				boletoApi.get("instrucoes9"), // instrucoes9
				boletoApi.get("numerodocumento"), // numeroDocumento
				1,
				1
		);
	}

	private Banco criarBanco(Map<String, String> boletoGtech) throws ValidationException {
		// The bank is matched by the enum's toString against the record's "banco" value, and a
		// missing match stops the slip with a single "Banco não localizado." message.
		final BancosEnum bancoEnum = this.getBanco(boletoGtech.get("banco"));
		if (bancoEnum == null)
			throw new ValidationException("Erro ao gerar boleto", Lists.newArrayList("Banco não localizado."));
		return new Banco(boletoGtech.get("banco_numero_agencia"),
				boletoGtech.get("banco_digito_agencia"),
				boletoGtech.get("banco_numero_conta_corrente"),
				boletoGtech.get("banco_digito_conta_corrente"),
				boletoGtech.get("banco_numero_carteira"),
				boletoGtech.get("banco_variacao_carteira"),
				boletoGtech.get("nossonumero_sem_digito"),
				null,
				boletoGtech.get("banco_numero_convenio"),
				boletoGtech.get("banco_digito_convenio"),
				bancoEnum.getCodigoBanco());
	}

	/**
	 * Exact, case-sensitive linear scan over every BancosEnum value; returns null when nothing
	 * matches, including for a null input.
	 */
	private BancosEnum getBanco(String banco) {
		for (BancosEnum ba : BancosEnum.values()) {
			if (ba.toString().equals(banco)) {
				return ba;
			}
		}
		return null;
	}

	private Beneficiario criarCedente(Map<String, String> boletoGtech) {
		return boletoAPI.criarBeneficiario(boletoGtech.get("cedente_razao_social"), boletoGtech.get("cedente_cpfcnpj"),
				this.criarEndereco(boletoGtech.get("cedente_endereco"),
						boletoGtech.get("cedente_numero"),
						boletoGtech.get("cedente_bairro"),
						boletoGtech.get("cedente_cep"),
						boletoGtech.get("cedente_municipio"),
						boletoGtech.get("cedente_estado")));
	}

	/**
	 * The registration type is derived by isCnpj from the same pagador_cpfcnpj value that is
	 * passed as the document.
	 */
	private Pagador criarPagador(Map<String, String> boletoGtech) {
		return boletoAPI.criarPagador(boletoGtech.get("pagador_razao_social"), boletoGtech.get("pagador_cpfcnpj"),
				this.criarEndereco(boletoGtech.get("pagador_endereco"),
						boletoGtech.get("pagador_numero"),
						boletoGtech.get("pagador_bairro"),
						boletoGtech.get("pagador_cep"),
						boletoGtech.get("pagador_municipio"),
						boletoGtech.get("pagador_estado")),
				this.isCnpj(boletoGtech.get("pagador_cpfcnpj")) ? TipoInscricaoEmpresaEnum.CGC_CNPJ
						: TipoInscricaoEmpresaEnum.CPF,
				boletoGtech.get("pagador_telefone"));

	}

	private Endereco criarEndereco(String endereco, String numero, String bairro, String cep, String cidade,
			String estado) {
		return boletoAPI.criarEndereco(endereco, numero, bairro, cep, cidade, estado);
	}

	/**
	 * Only digits count: a value with 14 digits is treated as a CNPJ, and any other count, such as
	 * the 11 digits of a CPF, makes criarPagador choose CPF.
	 */
	private boolean isCnpj(String cpfCnpj) {
		String cnpj = FormatterHelper.getNumbers(cpfCnpj);
		if (cnpj.length() == 14) {
			return true;

		}
		return false;
	}

	/**
	 * Expects yyyy-MM-dd. A value that does not parse yields null instead of failing the slip.
	 */
	private Date getDateBoleto(Map<String, String> retorno, String tag) {
		try {
			return FormatterHelper.parseDataMask(retorno.get(tag), "yyyy-MM-dd");
		} catch (ParseException e) {
			return null;
		}

	}
}
