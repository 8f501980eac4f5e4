/*
 * Turns the company's receivables into bank payment slips (boletos) and remittance files, and
 * cancels slips, by building the boleto and remittance library's objects from the application's
 * entities. The usual path is setBoletoPadrao, which installs a template BoletoGerado, then
 * montarBoletoPorConta or montarBoletoPorContaAgrupada, which fill a new BoletoGerado from that
 * template and the account. Next come criarBoletoFromBoletoGerado and criarBoletoGerado, then
 * saving, advancing the account's nosso número sequence, and a background job that renders the
 * slips. Printing, PDF, ZIP, remittance files and e-mail all run as Eclipse Jobs whose completion
 * callbacks use Display.asyncExec for any UI work. The boleto parameters of the logged company are
 * read once per instance and drive interest, discount, fine and instruction choices.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.boletos.GeradorBoletoAPI;
import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Banco;
import br.com.velvonor.boletos.common.Beneficiario;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.boletos.common.Endereco;
import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowJasperPrintCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.NullDestinatarioException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmailHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.services.BoletoGeradoService;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.ContasAgrupadasService;
import br.com.velvonor.ecf.aplicacao.services.ParametroBoletoService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.boleto.LoteArquivoRemessa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.HistoricoContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.TipoAlteracaoContaPagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.parametroBoleto.ParametroBoleto;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.ecf.telas.jobs.boleto.GerarArquivoRemessaJob;
import br.com.velvonor.ecf.telas.jobs.boleto.GerarBoletoPdfJob;
import br.com.velvonor.ecf.telas.jobs.boleto.GerarBoletoZipJob;
import br.com.velvonor.ecf.telas.jobs.boleto.GerarBoletosJob;
import br.com.velvonor.ecf.telas.jobs.boleto.GerarCopiaArquivoRemessaJob;
import br.com.velvonor.remessaRetorno.GeradorArquivoRemessaRetornoAPI;
import br.com.velvonor.remessaRetorno.common.Arquivo;
import br.com.velvonor.remessaRetorno.common.Cobranca;
import br.com.velvonor.remessaRetorno.common.Desconto;
import br.com.velvonor.remessaRetorno.common.Juros;
import br.com.velvonor.remessaRetorno.common.Movimentacao;
import br.com.velvonor.remessaRetorno.common.Multa;
import br.com.velvonor.remessaRetorno.common.Protesto;
import br.com.velvonor.remessaRetorno.common.enums.AceiteEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoCarteiraEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoDescontoEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoJurosMoraEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMoedaEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMultaEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoProtestoEnum;
import br.com.velvonor.remessaRetorno.common.enums.EspecieTituloEnum;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoBoletoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoCadastramentoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoInscricaoEmpresaEnum;

import com.google.common.collect.Lists;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.List;

import javax.mail.MessagingException;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

/**
 * Extends the persistence service, so salvar, getBoletoGerado and setBoletoGerado used below are
 * inherited, and the template BoletoGerado is instance state shared between setBoletoPadrao and
 * the montarBoleto methods.
 */
public class BoletoGeradoViewModel extends BoletoGeradoService {

	/**
	 * An instance logger, so anonymous listeners and jobs created by this object can log through
	 * it.
	 */
	private Logger log = Logger.getLogger(BoletoGeradoViewModel.class);

	/**
	 * The two ways of generating slips, each with a display label: one slip for a group of
	 * accounts or one per account.
	 */
	public enum TipoGeracaoBoletoEnum {

		AGRUPADO("Agrupado"),
		INDIVIDUAL("Individual");

		private String descricao;

		TipoGeracaoBoletoEnum(String descricao) {
			this.descricao = descricao;
		}

		public String getDescricao() {
			return descricao;
		}
	}

	/**
	 * Loaded once when the instance is built, so parameter changes saved later are not seen by
	 * this object; it is read by the interest, discount, fine and instruction logic and for the
	 * default carteira passed to the remittance jobs.
	 */
	private ParametroBoleto parametroBoleto = new ParametroBoletoService().findEmpresaLogada();

	/**
	 * One library instance is shared by every view model and is handed to the rendering jobs, so
	 * all slips go through the same generator.
	 */
	private static GeradorBoletoAPI boletoAPI = new GeradorBoletoAPI();

	public BoletoGeradoViewModel() {
	}

	/**
	 * Builds a single-installment (1 of 1) slip dated for processing now, taking nosso número from
	 * the account's stored sequence through criarBanco(Conta); contaPagarReceber and its
	 * numeroDocumento must not be null, since the document number is read from it.
	 */
	public Boleto criarBoleto(ClienteFornecedor pagador,
			Empresa cedente,
			Conta contaCorrente,
			Date dataDocumento,
			Date dataVencimento,
			BigDecimal valorBoleto,
			BigDecimal valorDescontos,
			BigDecimal valorDeducoes,
			BigDecimal valorMulta,
			BigDecimal valorAcrescimos,
			String instrucoes1,
			String instrucoes2,
			String instrucoes3,
			String instrucoes4,
			String instrucoes5,
			String instrucoes6,
			String instrucoes7,
			String instrucoes8,
			String instrucoes9,
			ContaPagarReceber contaPagarReceber) {

		return boletoAPI.criarBoleto(
				TipoBoletoEnum.PADRAO,
				criarPagador(pagador),
				criarCedente(cedente),
				criarBanco(contaCorrente),
				dataDocumento,
				dataVencimento,
				new Date(),
				valorBoleto,
				valorDescontos,
				valorDeducoes,
				valorMulta,
				valorAcrescimos,
				instrucoes1,
				instrucoes2,
				instrucoes3,
				instrucoes4,
				instrucoes5,
				instrucoes6,
				instrucoes7,
				instrucoes8,
				instrucoes9,
				contaPagarReceber.getNumeroDocumento().toString(),
				1,
				1);
	}

	/**
	 * Same as the overload below with installment 1 of 1; unlike criarBoleto it passes an explicit
	 * nosso número and carries tipoDocumento and numeroVenda from the BoletoGerado through to the
	 * library.
	 */
	public Boleto criarBoletoFromBoletoGerado(BoletoGerado boletoGerado, ClienteFornecedor clifor, Empresa empresaCedente, String numeroDocumento, String nossoNumero) {

		return boletoAPI.criarBoleto(
				TipoBoletoEnum.PADRAO,
				criarPagador(clifor),
				criarCedente(empresaCedente),
				criarBanco(boletoGerado.getContaCorrente(), nossoNumero),
				boletoGerado.getDataDocumento(),
				boletoGerado.getDataVencimento(),
				new Date(),
				boletoGerado.getValorBoleto(),
				boletoGerado.getValorDescontos(),
				boletoGerado.getValorDeducoes(),
				boletoGerado.getValorMulta(),
				boletoGerado.getValorAcrescimos(),
				boletoGerado.getInstrucoes1(),
				boletoGerado.getInstrucoes2(),
				boletoGerado.getInstrucoes3(),
				boletoGerado.getInstrucoes4(),
				boletoGerado.getInstrucoes5(),
				boletoGerado.getInstrucoes6(),
				boletoGerado.getInstrucoes7(),
				boletoGerado.getInstrucoes8(),
				boletoGerado.getInstrucoes9(),
				numeroDocumento,
				1,
				1,
				boletoGerado.getTipoDocumento(),
				boletoGerado.getNumeroVenda());
	}

	/**
	 * Used when installment numbers must be printed, for example the second of three accounts is
	 * passed as 2 and 3 by gerarBoletosByContas; the processing date is always the current time.
	 */
	public Boleto criarBoletoFromBoletoGerado(BoletoGerado boletoGerado, ClienteFornecedor clifor, Empresa empresaCedente, String numeroDocumento, String nossoNumero, int parcelaAtual, int parcelaTotal) {

		return boletoAPI.criarBoleto(
				TipoBoletoEnum.PADRAO,
				criarPagador(clifor),
				criarCedente(empresaCedente),
				criarBanco(boletoGerado.getContaCorrente(), nossoNumero),
				boletoGerado.getDataDocumento(),
				boletoGerado.getDataVencimento(),
				new Date(),
				boletoGerado.getValorBoleto(),
				boletoGerado.getValorDescontos(),
				boletoGerado.getValorDeducoes(),
				boletoGerado.getValorMulta(),
				boletoGerado.getValorAcrescimos(),
				boletoGerado.getInstrucoes1(),
				boletoGerado.getInstrucoes2(),
				boletoGerado.getInstrucoes3(),
				boletoGerado.getInstrucoes4(),
				boletoGerado.getInstrucoes5(),
				boletoGerado.getInstrucoes6(),
				boletoGerado.getInstrucoes7(),
				boletoGerado.getInstrucoes8(),
				boletoGerado.getInstrucoes9(),
				numeroDocumento,
				parcelaAtual,
				parcelaTotal,
				boletoGerado.getTipoDocumento(),
				boletoGerado.getNumeroVenda());
	}


	/**
	 * Método que cria um objeto do tipo Pagador através do objeto ClienteFornecedor
	 * do sistema e de algumas informações complementares
	 * 
	 * @param cliFor
	 *            CliFor
	 * @return Pagador
	 */
	public Pagador criarPagador(ClienteFornecedor cliFor) {
		// The inscription type follows cliFor.isCnpj, choosing CNPJ or else CPF, and the address
		// comes from criarEndereco, so the client's municipality and its state must not be null.
		return boletoAPI.criarPagador(cliFor.getNomePreferenciaBoleto(), cliFor.getCpfCnpj(), criarEndereco(cliFor), (cliFor.isCnpj() ? TipoInscricaoEmpresaEnum.CGC_CNPJ : TipoInscricaoEmpresaEnum.CPF), cliFor.getTelefone());
	}

	/**
	 * Método que cria um objeto do tipo Beneficiario através do objeto Empresa
	 * do sistema
	 * 
	 * @param empresa
	 *            Empresa
	 * @return Beneficiario
	 */
	public Beneficiario criarCedente(Empresa empresa) {
		// The beneficiary name uses the razão social variant without special characters, with the
		// company address built by criarEnderecoEmpresa.
		return boletoAPI.criarBeneficiario(empresa.getRazaoSocialSemCaracteres(), empresa.getCnpj(), criarEnderecoEmpresa(empresa));
	}

	/**
	 * Método que cria um objeto do tipo Endereco através do objeto ClienteFornecedor
	 * do sistema
	 * 
	 * @param clifor
	 *            Clifor
	 * @return Endereco
	 */
	public Endereco criarEndereco(ClienteFornecedor clifor) {
		// Reads municipio and municipio.estado directly, so a client without a municipality or
		// state throws NullPointerException here.
		return boletoAPI.criarEndereco(clifor.getEndereco(), clifor.getNumero(), clifor.getBairro(), clifor.getCep(), clifor.getMunicipio().getNome(), clifor.getMunicipio().getEstado().getSigla());
	}

	/**
	 * Método que cria um objeto do tipo Endereco através do objeto Empresa
	 * do sistema
	 * 
	 * @param empresa
	 *            Empresa
	 * @return Endereco
	 */
	public Endereco criarEnderecoEmpresa(Empresa empresa) {
		// Same shape as criarEndereco, with the same requirement that the company's municipality
		// and state are set.
		return boletoAPI.criarEndereco(empresa.getEndereco(), empresa.getNumero(), empresa.getBairro(), empresa.getCep(), empresa.getMunicipio().getNome(), empresa.getMunicipio().getEstado().getSigla());
	}

	/**
	 * Método que cria um objeto do tipo Empresa através do objeto Empresa
	 * do sistema e informações complementares
	 * 
	 * @param empresa
	 *            Empresa
	 * @param contaCorrente
	 *            Conta corrente
	 * @return Empresa
	 */
	public br.com.velvonor.remessaRetorno.common.Empresa criarEmpresa(Empresa empresa, Conta contaCorrente) {
		// Fills the remittance library's company record from the account's agreement, agency,
		// account and carteira data; the inscription type is fixed to CNPJ whatever the company.
		return new br.com.velvonor.remessaRetorno.common.Empresa(
				TipoInscricaoEmpresaEnum.CGC_CNPJ,
				empresa.getCnpj(),
				contaCorrente.getNumeroConvenio(),
				contaCorrente.getDigitoNumeroConvenio(),
				contaCorrente.getCodigoAgencia(),
				contaCorrente.getDigitoAgencia(),
				contaCorrente.getCodigoConta(),
				contaCorrente.getDigitoConta(),
				null,
				empresa.getRazaoSocialSemCaracteres(),
				contaCorrente.getNumeroCarteira(),
				contaCorrente.getVariacaoCarteira());
	}

	/**
	 * Takes nosso número from the account's current sequence, so it reflects whatever value the
	 * account holds at the time of the call.
	 */
	public Banco criarBanco(Conta contaCorrente) {
		return new Banco(contaCorrente.getCodigoAgencia(),
				contaCorrente.getDigitoAgencia(),
				contaCorrente.getCodigoConta(),
				contaCorrente.getDigitoConta(),
				contaCorrente.getNumeroCarteira(),
				contaCorrente.getVariacaoCarteira(),
				contaCorrente.getSequenciaNossoNumero(),
				null,
				contaCorrente.getNumeroConvenio(),
				contaCorrente.getDigitoNumeroConvenio(),
				contaCorrente.getBancosEnum().getCodigoBanco());
	}

	/**
	 * Identical to criarBanco(Conta) except that nosso número is supplied by the caller, which
	 * lets callers pass a freshly read sequence or a stored value when reprinting.
	 */
	public Banco criarBanco(Conta contaCorrente, String nossoNumero) {
		return new Banco(contaCorrente.getCodigoAgencia(),
				contaCorrente.getDigitoAgencia(),
				contaCorrente.getCodigoConta(),
				contaCorrente.getDigitoConta(),
				contaCorrente.getNumeroCarteira(),
				contaCorrente.getVariacaoCarteira(),
				nossoNumero,
				null,
				contaCorrente.getNumeroConvenio(),
				contaCorrente.getDigitoNumeroConvenio(),
				contaCorrente.getBancosEnum().getCodigoBanco());
	}

	/**
	 * Copies a rendered Boleto into a persistent BoletoGerado, including the formatted nosso
	 * número, digitable line and barcode produced by the library, so a later reprint can reuse
	 * them.
	 */
	public BoletoGerado criarBoletoGerado(final Boleto boleto,
			final ClienteFornecedor cliFor,
			final Conta cc,
			final ContaPagarReceber contaPagarReceber,
			final Empresa empresa) {

		final BoletoGerado boletoGerado = new BoletoGerado();
		boletoGerado.setDataDocumento(boleto.getDataDocumento());
		boletoGerado.setDataVencimento(boleto.getDataVencimento());
		boletoGerado.setDataProcessamento(boleto.getDataProcessamento());
		boletoGerado.setCliFor(cliFor);
		boletoGerado.setValorBoleto(boleto.getValorBoleto());
		boletoGerado.setValorDescontos(boleto.getValorDescontos());
		boletoGerado.setValorDeducoes(boleto.getValorDeducoes());
		boletoGerado.setValorMulta(boleto.getValorMulta());
		boletoGerado.setValorAcrescimos(boleto.getValorAcrescimos());
		boletoGerado.setLocaisPagamento(boleto.getLocal());
		boletoGerado.setInstrucoes1(boleto.getInstrucoes1());
		boletoGerado.setInstrucoes2(boleto.getInstrucoes2());
		boletoGerado.setInstrucoes3(boleto.getInstrucoes3());
		boletoGerado.setInstrucoes4(boleto.getInstrucoes4());
		boletoGerado.setInstrucoes5(boleto.getInstrucoes5());
		boletoGerado.setInstrucoes6(boleto.getInstrucoes6());
		boletoGerado.setInstrucoes7(boleto.getInstrucoes7());
		boletoGerado.setInstrucoes8(boleto.getInstrucoes8());
		boletoGerado.setInstrucoes9(boleto.getInstrucoes9());
		boletoGerado.setNossoNumero(boleto.getNossoNumeroFormatado());
		boletoGerado.setNumeroDocumento(boleto.getNumeroDocumento());
		boletoGerado.setQuantidadeMoeda(boleto.getQuantidadeMoeda());
		boletoGerado.setValorMoeda(boleto.getValorMoeda());
		boletoGerado.setEspecieMoeda(boleto.getEspecieMoeda());
		boletoGerado.setCodigoEspecieMoeda(boleto.getCodigoEspecieMoeda());
		boletoGerado.setEspecieDocumento(boleto.getEspecieDocumento());
		boletoGerado.setAceite(boleto.isAceite());
		boletoGerado.setEmpresa(empresa);
		boletoGerado.setContaCorrente(cc);
		boletoGerado.setLinhaDigitavel(boleto.getLinhaDigitavel());
		boletoGerado.setCodigoDeBarras(boleto.getCodigoDeBarras());

		// Document type and sale number only carry values when the Boleto was built by
		// criarBoletoFromBoletoGerado, which passes them.
		boletoGerado.setTipoDocumento(boleto.getTipoDocumento());
		boletoGerado.setNumeroVenda(boleto.getNumeroVenda());
		// New slips start as ENTRADA_DE_TITULOS; montarListaMovimentos later copies this status as
		// the movement code of the remittance record.
		boletoGerado.setStatus(CodigoMovimentacaoRemessaEnum.ENTRADA_DE_TITULOS);

		// Grouped slips pass null here and are linked to their group afterwards by
		// gerarBoletoContasAgrupadas.
		if (contaPagarReceber != null) {
			boletoGerado.setContaPagarReceber(contaPagarReceber);
		}
		return boletoGerado;
	}

	/**
	 * Método que valida somente se a conta corrente do banco para geração do arquivo possui os campos necessários.
	 * 
	 * @param contaCorrente
	 *            Conta
	 * @return boolean true se estiver preenchida corretamente ou false se estiver inválida
	 */
	public boolean validarContaCorrente(final Conta contaCorrente) {
		// Every problem found is collected here, one message per line, so the user sees all
		// invalid fields at once rather than only the first.
		final StringBuilder sb = new StringBuilder();
		try {
			// The bank code is mapped back to the enum; banks without a case fall into default and
			// always pass.
			switch (BancosEnum.findByCodigo(contaCorrente.getBancosEnum().getCodigoBanco())) {
			// Here each length check runs only when the field is not null, so a null field passes
			// while a wrong length fails; for example an agency "123" has length 3, not 4, and
			// adds a message. The sequence is the exception: blank is rejected and more than 10
			// characters too.
			case BANCO_DO_BRASIL:
				if (contaCorrente.getCodigoAgencia() != null && contaCorrente.getCodigoAgencia().length() != 4) {
					sb.append("Agência deve conter 4 dígitos").append(System.lineSeparator());
				}
				if (contaCorrente.getDigitoAgencia() != null && contaCorrente.getDigitoAgencia().length() != 1) {
					sb.append("Digito verificador da agência deve conter 1 dígito").append(System.lineSeparator());
				}
				if (contaCorrente.getNumeroConvenio() != null && contaCorrente.getNumeroConvenio().length() != 7) {
					sb.append("Número do convênio deve conter 7 dígitos").append(System.lineSeparator());
				}
				if (contaCorrente.getNumeroCarteira() != null && contaCorrente.getNumeroCarteira().length() != 2) {
					sb.append("Carteira deve conter 2 dígitos").append(System.lineSeparator());
				}
				if (contaCorrente.getVariacaoCarteira() != null && contaCorrente.getVariacaoCarteira().length() != 3) {
					sb.append("Variação da carteira deve conter 3 dígitos").append(System.lineSeparator());
				}
				// Accepts 4 to 8 characters; "12345" passes and "123" or "123456789" fail.
				if (contaCorrente.getCodigoConta() != null && (contaCorrente.getCodigoConta().length() < 4 || contaCorrente.getCodigoConta().length() > 8)) {
					sb.append("Conta corrente deve conter entre 4 e 8 dígitos").append(System.lineSeparator());
				}
				if (contaCorrente.getDigitoConta() != null && contaCorrente.getDigitoConta().length() != 1) {
					sb.append("Dígito verificador da conta corrente deve conter 1 dígito").append(System.lineSeparator());
				}
				if (StringUtils.isBlank(contaCorrente.getSequenciaNossoNumero())) {
					sb.append("Sequencia do nosso número não pode ser vazio").append(System.lineSeparator());
				} else if (contaCorrente.getSequenciaNossoNumero().length() > 10) {
					sb.append("O sequencial do nosso número deve conter 1 à 10 números").append(System.lineSeparator());
				}
				break;
			// Here blank or null fields fail as well as wrong lengths, because isBlank is tested
			// first; the sequence may hold 1 to 11 characters.
			case BRADESCO:
				if (StringUtils.isBlank(contaCorrente.getCodigoAgencia()) || contaCorrente.getCodigoAgencia().length() != 4) {
					sb.append("Agência deve conter 4 dígitos").append(System.lineSeparator());
				}
				if (StringUtils.isBlank(contaCorrente.getDigitoAgencia()) || contaCorrente.getDigitoAgencia().length() != 1) {
					sb.append("Digito da agência deve conter 1 dígitos").append(System.lineSeparator());
				}
				if (StringUtils.isBlank(contaCorrente.getNumeroConvenio()) || contaCorrente.getNumeroConvenio().length() != 7) {
					sb.append("O número do convênio deve conter 7 dígitos").append(System.lineSeparator());
				}
				if (StringUtils.isBlank(contaCorrente.getNumeroCarteira()) || contaCorrente.getNumeroCarteira().length() != 2) {
					sb.append("Carteira deve conter 2 dígitos").append(System.lineSeparator());
				}

				if (StringUtils.isBlank(contaCorrente.getSequenciaNossoNumero()) || contaCorrente.getSequenciaNossoNumero().length() > 11) {
					sb.append("O sequencial do nosso número deve conter 1 à 11 números").append(System.lineSeparator());
				}
				break;
			// The beneficiary code (numeroConvenio) is accepted with either 6 or 7 characters; all
			// checks reject blank values.
			case CAIXA_ECONOMICA_FEDERAL:
				if (StringUtils.isBlank(contaCorrente.getCodigoAgencia()) || contaCorrente.getCodigoAgencia().length() != 4) {
					sb.append("Agência deve conter 4 dígitos").append(System.lineSeparator());
				}
				if (StringUtils.isBlank(contaCorrente.getDigitoAgencia()) || contaCorrente.getDigitoAgencia().length() != 1) {
					sb.append("Dígito da agência deve conter 1 dígitos").append(System.lineSeparator());
				}
				// For example "123456" and "1234567" pass, while "12345" or an empty value fail.
				if (StringUtils.isBlank(contaCorrente.getNumeroConvenio()) || (contaCorrente.getNumeroConvenio().length() != 6 && contaCorrente.getNumeroConvenio().length() != 7)) {
					sb.append("O código do beneficiário deve conter 6 ou 7 dígitos").append(System.lineSeparator());
				}
				if (StringUtils.isBlank(contaCorrente.getNumeroCarteira()) || contaCorrente.getNumeroCarteira().length() != 2) {
					sb.append("Carteira deve conter 2 dígitos").append(System.lineSeparator());
				}
				if (StringUtils.isBlank(contaCorrente.getSequenciaNossoNumero()) || contaCorrente.getSequenciaNossoNumero().length() > 11) {
					sb.append("O sequencial do nosso número deve conter 1 à 11 números").append(System.lineSeparator());
				}
				break;
			// The digitoAgencia field is checked for 2 characters here (UA/posto), and the
			// sequence may hold at most 5 characters: "123456" fails, "12345" passes.
			case SICREDI:
				if (contaCorrente.getCodigoAgencia() != null && contaCorrente.getCodigoAgencia().length() != 4) {
					sb.append("Agência deve conter 4 dígitos").append(System.lineSeparator());
				}
				if (contaCorrente.getDigitoAgencia() != null && contaCorrente.getDigitoAgencia().length() != 2) {
					sb.append("UA/posto deve conter 2 dígitos").append(System.lineSeparator());
				}
				if (contaCorrente.getNumeroCarteira() != null && (contaCorrente.getNumeroCarteira().length() < 1 || contaCorrente.getNumeroCarteira().length() > 5)) {
					sb.append("Carteira deve conter entre 1 a 5 dígitos").append(System.lineSeparator());
				}
				if (contaCorrente.getCodigoConta() != null && contaCorrente.getCodigoConta().length() != 5) {
					sb.append("Conta corrente deve conter 5 dígitos").append(System.lineSeparator());
				}
				if (contaCorrente.getDigitoConta() != null && contaCorrente.getDigitoConta().length() != 1) {
					sb.append("Dígito verificador da conta corrente deve conter 1 dígito").append(System.lineSeparator());
				}
				if (StringUtils.isBlank(contaCorrente.getSequenciaNossoNumero())) {
					sb.append("Sequencia do nosso número não pode ser vazio").append(System.lineSeparator());
				} else if (contaCorrente.getSequenciaNossoNumero().length() > 5) {
					sb.append("O sequencial do nosso número deve conter 1 à 5 números").append(System.lineSeparator());
				}
				break;
			// Mixes both styles: the agency, carteira and account are checked only when present,
			// while the agency digit, the agreement and its digit must be present; the agreement
			// needs at least 3 characters and the sequence 1 to 7.
			case SICOOB:
				if (contaCorrente.getCodigoAgencia() != null && contaCorrente.getCodigoAgencia().length() != 4) {
					sb.append("Agência deve conter 4 dígitos").append(System.lineSeparator());
				}

				if (StringUtils.isBlank(contaCorrente.getDigitoAgencia()) || contaCorrente.getDigitoAgencia().length() != 1) {
					sb.append("Dígito da agência deve conter 1 dígitos").append(System.lineSeparator());
				}

				if (contaCorrente.getNumeroCarteira() != null && contaCorrente.getNumeroCarteira().length() != 1) {
					sb.append("Carteira deve conter 1 dígito").append(System.lineSeparator());
				}
				if (contaCorrente.getCodigoConta() != null && (contaCorrente.getCodigoConta().length() < 5 || contaCorrente.getCodigoConta().length() > 9)) {
					sb.append("Conta corrente deve conter entre 5 e 9 dígitos").append(System.lineSeparator());
				}
				if (contaCorrente.getDigitoConta() != null && contaCorrente.getDigitoConta().length() != 1) {
					sb.append("Dígito verificador da conta corrente deve conter 1 dígito").append(System.lineSeparator());
				}
				// A null agreement fails, and so does one shorter than 3 characters, for example
				// "12".
				if (contaCorrente.getNumeroConvenio() == null || (contaCorrente.getNumeroConvenio() != null && contaCorrente.getNumeroConvenio().length() < 3)) {
					sb.append("Cliente (Convênio) deve conter 3 ou mais dígitos").append(System.lineSeparator());
				}
				if (contaCorrente.getDigitoNumeroConvenio() == null || (contaCorrente.getDigitoNumeroConvenio() != null && contaCorrente.getDigitoNumeroConvenio().length() != 1)) {
					sb.append("Dígito do Cliente (Convênio) deve conter 1 dígito").append(System.lineSeparator());
				}

				if (StringUtils.isBlank(contaCorrente.getSequenciaNossoNumero()) || contaCorrente.getSequenciaNossoNumero().length() > 7) {
					sb.append("O sequencial do nosso número deve conter 1 à 7 números").append(System.lineSeparator());
				}
				break;
			// Unlisted banks are not validated here.
			default:
				break;
			}

			// The exception is thrown and caught inside this method only to route all messages to
			// one dialog; callers just see the boolean.
			if (!sb.toString().isEmpty()) {
				throw new ValidationException(sb.toString(), null);
			}
		} catch (ValidationException e) {
			// The dialog shows the collected lines and the method reports false instead of
			// propagating the exception.
			showValidationDialog(e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * 
	 * Método que gera o arquivo remessa através da API
	 * 
	 * @param contaCorrente
	 * @param empresa
	 * @param boletosGerados
	 * @param sequenciaArquivo
	 * @param sequenciaSicredi
	 * @param codigoCarteira
	 * @return
	 * @throws IOException
	 */
	public File gerarArquivoRemessaApi(Conta contaCorrente, Empresa empresa, List<BoletoGerado> boletosGerados, final Long sequenciaArquivo, final Integer sequenciaSicredi,
			CodigoCarteiraEnum codigoCarteira) throws IOException {

		// The lot number is read from the account and must be set; a null file sequence becomes
		// "1", while the Sicredi sequence and the carteira code pass through unchanged, and the
		// movements come from montarListaMovimentos.
		return new GeradorArquivoRemessaRetornoAPI().gerarArquivoRemessa(
				contaCorrente.getTipoArquivoRemessa(),
				contaCorrente.getLoteAtual().toString(),
				contaCorrente.getBancosEnum(),
				criarEmpresa(empresa, contaCorrente),
				new Arquivo(sequenciaArquivo != null ? sequenciaArquivo.toString() : "1", null),
				montarListaMovimentos(boletosGerados),
				new Cobranca(codigoCarteira, null, null, null, null, contaCorrente.getModalidadeCobranca()),
				sequenciaSicredi);
	}

	/**
	 * Builds one remittance movement per BoletoGerado, in list order, combining the slip's data
	 * with fixed defaults and the company's interest, discount and fine parameters; an empty list
	 * yields an empty list.
	 */
	public List<Movimentacao> montarListaMovimentos(List<BoletoGerado> boletosGerados) {
		final List<Movimentacao> movimentos = Lists.newArrayList();

		// Every boleto must carry a client, and, from the interest date step on, a contaCorrente
		// with a bank, because those are read without null checks.
		for (BoletoGerado boletoAtual : boletosGerados) {
			Movimentacao movimento = new Movimentacao();
			// The stored status decides whether the bank sees a new title or a write-off request,
			// for example PEDIDO_DE_BAIXA after cancelamentoBoletos.
			movimento.setCodigoMovimentacao(boletoAtual.getStatus());
			// Para a CRESOL o nosso número é enviado na remessa apenas sem a barra; para os demais bancos
			// é enviado sem formatação
			if (boletoAtual.getContaCorrente() != null && boletoAtual.getContaCorrente().getBancosEnum() != null && boletoAtual.getContaCorrente().getBancosEnum().equals(BancosEnum.CRESOL)) {
				// Only slashes are removed from the stored formatted value, so "12/3456" becomes
				// "123456".
				movimento.setNossoNumero(boletoAtual.getNossoNumero().replaceAll("/", ""));
			} else {
				movimento.setNossoNumero(boletoAtual.getNossoNumeroSemFormatacao());
			}

			movimento.setNumeroDocumento(boletoAtual.getNumeroDocumento());
			movimento.setDataVencimento(boletoAtual.getDataVencimento());
			movimento.setDataEmissaoTitulo(boletoAtual.getDataProcessamento());
			movimento.setValorTitulo(boletoAtual.getValorBoleto());
			// IOF, abatement, aceite, species, currency, registration type and carteira are fixed
			// values for every movement regardless of the slip.
			movimento.setValorIOF(BigDecimal.ZERO);
			movimento.setValorAbatimento(BigDecimal.ZERO);
			movimento.setAceite(AceiteEnum.NAO_ACEITE);
			movimento.setEspecieTitulo(EspecieTituloEnum.DM_DUPLICATA_MERCANTIL);
			movimento.setCodigoMoeda(CodigoMoedaEnum.REAL);

			movimento.setTipoCadastramento(TipoCadastramentoEnum.COM_CADASTRAMENTO_COBRANCA_REGISTRADA);
			movimento.setCodigoCarteira(CodigoCarteiraEnum.COBRANCA_CAUCIONADA);
			final Pagador sacado = criarPagador(boletoAtual.getCliFor());
			movimento.setSacado(sacado);

			Date dataVencimentoJuros = boletoAtual.getDataVencimento();
			// For these two banks the interest start date moves one day past the due date; a slip
			// due on the 10th starts accruing interest on the 11th.
			if (boletoAtual.getContaCorrente().getBancosEnum().equals(BancosEnum.SICOOB) || boletoAtual.getContaCorrente().getBancosEnum().equals(BancosEnum.CAIXA_ECONOMICA_FEDERAL)) {
				// Para SICOOB e CAIXA ECONÔMICA FEDERAL a data de juros é um dia após a data de vencimento
				dataVencimentoJuros = DateHelper.addDayToday(dataVencimentoJuros, 1);
			}

			// Quando entra o valor indicará que será cobrado Juros Diário a partir da data de vencimento
			if (parametroBoleto.isCobrarJurosMultaBoleto() && getValorJurosDiarioByPreferencia(boletoAtual.getValorBoleto()).compareTo(BigDecimal.ZERO) > 0) {
				// The daily amount is computed twice with the same input, once for the test and
				// once here, and is only sent when parameters enable charging and the amount is
				// positive; otherwise the movement is marked interest-exempt with zero.
				Juros juros = new Juros(CodigoJurosMoraEnum.VALOR_POR_DIA, dataVencimentoJuros, getValorJurosDiarioByPreferencia(boletoAtual.getValorBoleto()));
				movimento.setJuros(juros);
			} else {
				// The exempt branch still sends the shifted interest date alongside the zero
				// value.
				Juros juros = new Juros(CodigoJurosMoraEnum.ISENTO, dataVencimentoJuros, BigDecimal.ZERO);
				movimento.setJuros(juros);
			}

			// Quando entra o valor indicará que será concedido um Desconto enquanto a data limite for satisfeita
			Desconto desconto = null;
			// The discount parameter is a percentage of the slip value given as a fixed amount
			// valid until the due date: a value of 200.00 with 5 gives 5/100 = 0.05 and 200.00 ×
			// 0.05 = 10.0000; a zero value or zero rate leads to the exempt branch.
			if (parametroBoleto.isCobrarJurosMultaBoleto() && parametroBoleto.getDesconto().compareTo(BigDecimal.ZERO) > 0 && boletoAtual.getValorBoleto().multiply(parametroBoleto.getDesconto().divide(new BigDecimal(100))).compareTo(BigDecimal.ZERO) > 0) {
				desconto = new Desconto(CodigoDescontoEnum.VALOR_FIXO_ATE_A_DATA_INFORMADA, boletoAtual.getDataVencimento(), boletoAtual.getValorBoleto().multiply(parametroBoleto.getDesconto().divide(new BigDecimal(100))));
			} else {
				desconto = new Desconto(CodigoDescontoEnum.ISENTO, boletoAtual.getDataVencimento(), BigDecimal.ZERO);
			}
			movimento.setDesconto(desconto);

			// Quando entra o valor indicará que será cobrado uma multa depois da data de vencimento
			if (parametroBoleto.isCobrarJurosMultaBoleto() && parametroBoleto.getMulta().compareTo(BigDecimal.ZERO) > 0) {

				// The fine is only set when charging is enabled and the fine parameter is
				// positive; otherwise no Multa is placed on the movement at all.
				Date dataMulta = boletoAtual.getDataVencimento();
				if (boletoAtual.getContaCorrente().getBancosEnum().equals(BancosEnum.SICOOB)) {
					// Para a COOPERATIVA SICOOB a data da multa é 1 dia após a data de vencimento
					dataMulta = DateHelper.addDayToday(dataMulta, 1);
				}
				// The parameter is sent as a percentage, not converted into an amount as the
				// discount is.
				Multa multa = new Multa(CodigoMultaEnum.PERCENTUAL, dataMulta, parametroBoleto.getMulta());
				movimento.setMulta(multa);
			}

			// Every movement asks the bank not to protest, with "00" as the days field.
			Protesto protesto = new Protesto(CodigoProtestoEnum.NAO_PROTESTAR, "00");
			movimento.setProtesto(protesto);

			// Movements keep the input order, so the remittance lists slips in the same sequence
			// as the caller's list.
			movimentos.add(movimento);
		}
		return movimentos;
	}

	/**
	 * Rebuilds the stored slips with their original processing dates and sends them to the print
	 * job in reprint mode.
	 */
	public void reimprimirBoleto(final List<BoletoGerado> boletosGerados) {
		final List<Boleto> boletos = gerarBoletoApi(boletosGerados, true);
		gerarBoletosBancarios(boletos, true);
	}

	/**
	 * Same rebuild as reimprimirBoleto, but the rendered slips are written into a ZIP at the given
	 * path instead of printed.
	 */
	public void reimprimirBoletosZip(final List<BoletoGerado> boletosGerados, String caminho) {
		final List<Boleto> boletos = gerarBoletoApi(boletosGerados, true);
		gerarBoletosBancariosInZip(boletos, caminho);
	}

	/**
	 * Rebuilds library Boleto objects from stored BoletoGerado records, reusing the stored nosso
	 * número, barcode and, for one bank, the digitable line, so the output matches what was first
	 * issued; reimprimir decides which processing date is printed.
	 */
	public List<Boleto> gerarBoletoApi(List<BoletoGerado> boletosGerados, boolean reimprimir) {
		final List<Boleto> boletos = Lists.newArrayList();

		for (BoletoGerado boletoGerado : boletosGerados) {
			Banco banco = null;
			// The bank is identified from the stored slip's own bank code, not from the current
			// account settings.
			if (BancosEnum.findByCodigo(boletoGerado.getBanco().getCodigoBanco()).equals(BancosEnum.BANCO_DO_BRASIL)) {
				banco = criarBanco(boletoGerado.getContaCorrente(), boletoGerado.getNossoNumeroSemFormatacao());
				if (boletoGerado.getNossoNumeroSemFormatacao() != null) {
					banco.setNossoNumero(boletoGerado.getNossoNumeroSemFormatacao());
				}
				if (boletoGerado.getLinhaDigitavel() != null) {
					banco.setLinhaDigitavel(boletoGerado.getLinhaDigitavel());
				}
			} else {
				// Other banks get nosso número without its check digit, leaving the library to
				// compute the digit again.
				banco = criarBanco(boletoGerado.getContaCorrente(), boletoGerado.getNossoNumeroSemDigito());
			}

			// A stored barcode replaces whatever the bank object would compute, keeping reprints
			// identical to the first issue.
			if (boletoGerado.getCodigoDeBarras() != null) {
				banco.setCodigoBarras(boletoGerado.getCodigoDeBarras());
			}

			if (boletoGerado.getVariacaoCarteira() != null) {
				banco.setVariacaoCarteira(boletoGerado.getVariacaoCarteira());
			}

			// Para que em caso de reimpressora, o boleto saia com a data de processamento do emitido anteriormente e não a data de quando está sendo reimpresso ...
			Date dataProcessamento;
			// For a new issue the processing date is now; for a reprint it is the date stored when
			// the slip was first issued.
			if (reimprimir) {
				dataProcessamento = boletoGerado.getDataProcessamento();
			} else {
				dataProcessamento = new Date();
			}

			// Para o boleto não sair com a data de processamento apos a data de vencimento, setamos a data de vencimento como a data de processamento, para
			// quando estiverem vencidos
			if (dataProcessamento.compareTo(boletoGerado.getDataVencimento()) > 0) {
				// Clamps the processing date to the due date: processed on the 20th for a slip due
				// on the 15th prints the 15th.
				dataProcessamento = boletoGerado.getDataVencimento();
			}

			// This bank keeps its stored formatted nosso número, overriding the unformatted value
			// set earlier.
			if (boletoGerado != null && boletoGerado.getBanco().getCodigoBanco() != null && boletoGerado.getBanco().getCodigoBanco().equals(BancosEnum.CRESOL.getCodigoBanco()) && boletoGerado.getNossoNumero() != null) {
				banco.setNossoNumero(boletoGerado.getNossoNumero());
			}

			// Reprinted slips are always installment 1 of 1 and do not carry document type or sale
			// number.
			Boleto boleto = boletoAPI.criarBoleto(
					TipoBoletoEnum.PADRAO,
					criarPagador(boletoGerado.getCliFor()),
					criarCedente(boletoGerado.getEmpresa()),
					banco,
					boletoGerado.getDataDocumento(),
					boletoGerado.getDataVencimento(),
					dataProcessamento,
					boletoGerado.getValorBoleto(),
					boletoGerado.getValorDescontos(),
					boletoGerado.getValorDeducoes(),
					boletoGerado.getValorMulta(),
					boletoGerado.getValorAcrescimos(),
					boletoGerado.getInstrucoes1(),
					boletoGerado.getInstrucoes2(),
					boletoGerado.getInstrucoes3(),
					boletoGerado.getInstrucoes4(),
					boletoGerado.getInstrucoes5(),
					boletoGerado.getInstrucoes6(),
					boletoGerado.getInstrucoes7(),
					boletoGerado.getInstrucoes8(),
					boletoGerado.getInstrucoes9(),
					boletoGerado.getNumeroDocumento(),
					1,
					1);
			boletos.add(boleto);
		}
		return boletos;
	}

	/**
	 * Varargs entry point used after generating new slips, so it renders in non-reprint mode.
	 */
	public void gerarBoletosBancarios(Boleto... boletos) {
		gerarBoletosBancarios(Lists.newArrayList(boletos), false);
	}

	/**
	 * Renders the slips in a user job and, when it finishes, shows them; the job's JasperPrint is
	 * only read after a successful result.
	 */
	public void gerarBoletosBancarios(List<Boleto> boletos, boolean reimprimir) {

		final GerarBoletosJob job = new GerarBoletosJob(reimprimir, boletoAPI, boletos.toArray(new Boleto[boletos.size()]));
		job.setUser(true);
		job.schedule();
		// Job change callbacks run outside the UI thread, so the listener only posts work to the
		// SWT display thread.
		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(final IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						// Any result other than OK_STATUS shows a warning and skips display, so no
						// report is read from a failed job.
						if (!event.getResult().equals(Status.OK_STATUS)) {
							NotifierHelper.notifyWarn("Atenção!", "Ocorreu um erro ao gerar o boleto: ");
							return;
						}

						try {
							ShowJasperPrintCommand command = new ShowJasperPrintCommand(job.getJasperPrint());
							// With automatic printing enabled the report is printed without
							// preview; otherwise it is only shown, since the two flags are set as
							// opposites.
							command.setImprimirAutomaticamente(PreferenciaHelper.getPreferenciaEmpresaLogada().isImpressaoAutomaticaBoletoGerado());
							command.setVisualizar(!PreferenciaHelper.getPreferenciaEmpresaLogada().isImpressaoAutomaticaBoletoGerado());
							command.execute(null);

						} catch (Exception e) {
							NotifierHelper.notifyWarn("Atenção!", "Ocorreu um erro ao gerar o boleto!");
						}
					}
				});
			}
		});
	}

	/**
	 * Renders the slips into a PDF at caminho and opens it with the desktop's default application
	 * once the job succeeds.
	 */
	public void gerarBoletosBancariosInPDF(List<Boleto> boletos, final String caminho) {
		final GerarBoletoPdfJob job = new GerarBoletoPdfJob(boletoAPI, caminho, boletos.toArray(new Boleto[boletos.size()]));
		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(final IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						if (!event.getResult().equals(Status.OK_STATUS)) {
							NotifierHelper.notifyWarn("Atenção!", "Ocorreu um erro ao gerar o pdf dos Boletos");
							return;
						}

						try {
							File file = job.getPdf();
							Desktop.getDesktop().open(file);
						} catch (Exception e) {
							NotifierHelper.notifyWarn("Atenção!", "Ocorreu um erro ao abrir o arquivo!");
							log.error(e.getMessage(), e);
						}

					}
				});
			}
		});
		// The shared default rule keeps this job from running at the same time as other jobs
		// holding a conflicting rule.
		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Same flow as the PDF variant but produces a ZIP through GerarBoletoZipJob and opens that
	 * file.
	 */
	public void gerarBoletosBancariosInZip(List<Boleto> boletos, final String caminho) {
		final GerarBoletoZipJob job = new GerarBoletoZipJob(boletoAPI, caminho, boletos.toArray(new Boleto[boletos.size()]));
		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(final IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {

						if (!event.getResult().equals(Status.OK_STATUS)) {
							NotifierHelper.notifyWarn("Atenção!", "Ocorreu um erro ao gerar o zip dos Boletos");
							return;
						}

						try {
							File file = job.getZip();
							Desktop.getDesktop().open(file);
						} catch (Exception e) {
							NotifierHelper.notifyWarn("Atenção!", "Ocorreu um erro ao abrir o arquivo!");
							log.error(e.getMessage(), e);
						}

					}
				});
			}
		});
		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.setUser(true);
		job.schedule();
	}

	/**
	 * 
	 * Método que gera o arquivo remessa.
	 * 
	 * @param contaCorrente
	 *            Conta corrente
	 * 
	 * @param boletosGerados
	 *            Lista de boletos gerados
	 * 
	 */
	public void gerarArquivoRemessa(final Conta contaCorrente, final List<BoletoGerado> boletosGerados, final File destino, final Long sequenciaArquivo, final Integer sequenciaSicredi) {

		// The job gets the destination path and the company's default carteira from the parameters
		// loaded at construction.
		final GerarArquivoRemessaJob job = new GerarArquivoRemessaJob(contaCorrente, boletosGerados, destino.getPath(), sequenciaArquivo, sequenciaSicredi, parametroBoleto.getCodigoCarteiraPadrao());
		job.schedule();
		job.addJobChangeListener(new JobChangeAdapter() {

			public void done(IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {

						try {

							// After the job ends the generated file is copied into the chosen
							// directory under the same name and then deleted, so only the copy
							// remains.
							final File arquivoGerado = job.getArquivoGerado();
							// The target is built as destino/name, so its parent is destino
							// itself, created below if missing.
							final File arquivoDestino = new File(destino.getPath() + "/" + arquivoGerado.getName());

							// Verificando se o caminho do arquivo existe, se não, será criada
							if (!new File(arquivoDestino.getParent()).exists()) {
								new File(arquivoDestino.getParent()).mkdirs();
							}

							// Both streams are closed by try-with-resources before the method
							// moves on, even if the copy fails.
							try (InputStream input = new FileInputStream(arquivoGerado);
									OutputStream output = new FileOutputStream(arquivoDestino)) {

								final byte[] buf = new byte[1024];
								int bytesRead;
								// Copies in 1 KB chunks; read returns -1 at end of file, which
								// ends the loop.
								while ((bytesRead = input.read(buf)) > 0) {
									output.write(buf, 0, bytesRead);
								}

								// A failed delete is only logged; the copy already exists and
								// success is still reported.
								if (!arquivoGerado.delete()) {
									log.error("Não foi possível remover o arquivo gerado");
								}
								log.info("Arquivo de remessa salvo com sucesso em: " + arquivoDestino.getAbsolutePath());
								NotifierHelper.notifySuccess("Arquivo gerado com sucesso", "O arquivo foi salvo com sucesso em: " + arquivoDestino.getAbsolutePath());

							}
						} catch (IOException e) {
							// Only I/O errors are reported here, with a log entry and a warning
							// notification.
							log.error(e.getMessage(), e);
							NotifierHelper.notifyWarn("Atenção!", "Ocorreu um erro ao gerar o arquivo  de remessa!");
						}
					}
				});
			}
		});
	}

	/**
	 * Método que gera uma cópia de um arquivo remessa que já foi gerado.
	 * 
	 * @param contaCorrente
	 *            Conta corrente
	 * 
	 * @param lote
	 *            Lote do arquivo remessa
	 * 
	 * @param destino
	 *            Diretório de destino
	 * 
	 */
	public void gerarCopiaArquivoRemessa(final Conta contaCorrente, final LoteArquivoRemessa lote, final File destino) {

		// Regenerates a remittance for an existing lot from the lot's stored boletos, lot number
		// and daily sequence, with the company's default carteira.
		final GerarCopiaArquivoRemessaJob job = new GerarCopiaArquivoRemessaJob("Gerando arquivo remessa...", contaCorrente, lote.getBoletos(), lote.getLote(), lote.getSequencialDiario(),
				parametroBoleto.getCodigoCarteiraPadrao());
		job.schedule();
		job.addJobChangeListener(new JobChangeAdapter() {

			public void done(IJobChangeEvent event) {
				// Same copy-then-delete handling as gerarArquivoRemessa, written as a lambda.
				Display.getDefault().asyncExec(() -> {
					try {

						final File arquivoGerado = job.getArquivoGerado();
						final File arquivoDestino = new File(destino.getPath() + "/" + arquivoGerado.getName());

						// Verificando se o caminho do arquivo existe, se não, será criada
						if (!new File(arquivoDestino.getParent()).exists()) {
							new File(arquivoDestino.getParent()).mkdirs();
						}
						try (InputStream input = new FileInputStream(arquivoGerado);
								OutputStream output = new FileOutputStream(arquivoDestino)) {

							final byte[] buf = new byte[1024];
							int bytesRead;
							while ((bytesRead = input.read(buf)) > 0) {
								output.write(buf, 0, bytesRead);
							}

							// The temporary file is removed after the copy; failure to remove it
							// is logged but not shown to the user.
							if (!arquivoGerado.delete()) {
								log.error("Não foi possível remover o arquivo gerado");
							}
							log.info("Arquivo de remessa salvo com sucesso");

							NotifierHelper.notifySuccess("Arquivo gerado", "O arquivo foi gerado e salvo com sucesso em: " + arquivoDestino.getAbsolutePath());

						}
					} catch (IOException e) {
						log.error(e.getMessage(), e);
						NotifierHelper.notifyWarn("Atenção!", "Ocorreu um erro ao gerar o arquivo  de remessa!");
					}
				});
			}
		});
	}

	/**
	 * 
	 * Método que pega o valor de juros diário baseado nos parâmetros de boleto da empresa
	 * 
	 * @param valorBoleto
	 * @return
	 */

	public BigDecimal getValorJurosDiarioByPreferencia(BigDecimal valorBoleto) {
		// The slip value is divided by MoneyHelper.ONE_HUNDRED, multiplied by the company's daily
		// interest parameter and passed to MoneyHelper.arredondarDuasCasasDown; valorBoleto and
		// the parameter must not be null.
		return MoneyHelper.arredondarDuasCasasDown(valorBoleto.divide(MoneyHelper.ONE_HUNDRED).multiply(parametroBoleto.getJurosDiario()));
	}

	/**
	 * Cancels each slip, detaches it from its account or group, records a history entry and saves;
	 * a null or empty list does nothing.
	 */
	public void cancelamentoBoletos(final List<BoletoGerado> boletos) {
		if (boletos == null || boletos.isEmpty()) {
			return;
		}

		// Each boleto's situacaoBanco must be set, since it is compared with equals before the try
		// block.
		for (BoletoGerado boleto : boletos) {

			// Ignora os boletos já cancelados ou baixados
			if (boleto.getSituacaoBanco().equals(SituacaoBoletoEnum.BOLETO_CANCELADO) || boleto.getSituacaoBanco().equals(SituacaoBoletoEnum.BOLETO_BAIXADO)) {
				continue;
			}

			// These three changes happen before the try, so they stay on the in-memory object even
			// if saving fails below.
			boleto.setStatus(CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA);
			boleto.setSituacaoBanco(SituacaoBoletoEnum.BOLETO_CANCELADO);
			boleto.setGeradoRemessa(false);
			try {
				// A grouped slip releases every child account from the group, adds a cancellation
				// entry to each, and marks the group cancelled with its account list cleared.
				if (boleto.getContasAgrupadas() != null) {
					final ContasAgrupadasService agrupadoService = new ContasAgrupadasService();
					ContasAgrupadas contasAgrupadas = agrupadoService.find(boleto.getContasAgrupadas().getId());
					// The group is reloaded by id so its current children are used, not the copy
					// attached to the slip.
					for (ContaPagarReceber conta : contasAgrupadas.getChildrens()) {
						conta.setContaAgrupada(null);
						HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(conta, TipoAlteracaoContaPagarReceberEnum.BOLETO_CANCELADO);
						historico.setDescricao(String.format("Cancelado boleto nosso número %s", boleto.getNossoNumero()));
						conta.addHistorico(historico);
					}
					// The link on both sides is cleared before the group is saved.
					boleto.setContasAgrupadas(null);
					contasAgrupadas.setContas(null);
					contasAgrupadas.setCancelada(true);
					agrupadoService.salvar(contasAgrupadas);
				} else {
					// A single-account slip must have its contaPagarReceber set; the account is
					// reloaded by id, unlinked and saved with its history entry.
					ContaPagarReceber conta = new ContaPagarReceberService().find(boleto.getContaPagarReceber().getId());
					conta.setBoletoGerado(null);
					HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(conta, TipoAlteracaoContaPagarReceberEnum.BOLETO_CANCELADO);
					historico.setDescricao(String.format("Cancelado boleto nosso número %s", boleto.getNossoNumero()));
					conta.addHistorico(historico);
					new ContaPagarReceberService().salvar(conta);
				}

				// Persists the cancelled status so a later remittance can send the write-off
				// request.
				salvar(boleto);

				log.info("Boleto cancelado com sucesso.");
				NotifierHelper.notifyInfo("Boleto cancelado", "O boleto Nº" + boleto.getNumeroDocumento() + " foi cancelado devido à baixa manual de uma conta");
			} catch (Exception e) {
				MessageHelper.openErrorStatus("Erro ao cancelar boleto.", "Erro no cancelamento do boleto: " + boleto.getNossoNumero(), ExceptionHelper.getStackTrace(e));
				log.error(e);
				// The first failure shows an error and stops the loop, so later slips in the list
				// are not cancelled.
				break;
			}
		}
	}

	/**
	 * Builds an unsaved BoletoGerado for one account, taking dates, instructions and the bank
	 * account from the template set by setBoletoPadrao, so that template must be installed first.
	 */
	public BoletoGerado montarBoletoPorConta(ContaPagarReceber contaPagarReceber) {
		// Despite its name this is a BoletoGerado entity, not a service.
		BoletoGerado boletoGeradoService = new BoletoGerado();
		boletoGeradoService.setContaPagarReceber(contaPagarReceber);

		// An account already overdue gets a fresh due date from the service instead of a date in
		// the past.
		if (contaPagarReceber.getDataVencimento().before(new Date())) {
			boletoGeradoService.setDataVencimento(new BoletoGeradoService().getDataVencimentoBoleto());
		} else {
			boletoGeradoService.setDataVencimento(contaPagarReceber.getDataVencimento());
		}

		boletoGeradoService.setDataDocumento(getBoletoGerado().getDataDocumento());
		// The slip value is the account's total including interest and fine, while every separate
		// adjustment field is zero.
		boletoGeradoService.setValorBoleto(contaPagarReceber.getValorTotalJurosMulta());
		boletoGeradoService.setValorMulta(BigDecimal.ZERO);
		boletoGeradoService.setValorAcrescimos(BigDecimal.ZERO);
		boletoGeradoService.setValorDeducoes(BigDecimal.ZERO);
		boletoGeradoService.setValorDescontos(BigDecimal.ZERO);

		// With charging enabled, instruction 1 is replaced by generated interest and fine text;
		// otherwise the template's text is kept.
		if (parametroBoleto.isCobrarJurosMultaBoleto()) {
			boletoGeradoService.setInstrucoes1(new BoletoGeradoService().gerarInstrucaoJurosMulta(contaPagarReceber));
		} else {
			boletoGeradoService.setInstrucoes1(getBoletoGerado().getInstrucoes1());
		}

		// Se a preferência 'imprimir descrição da conta' estiver marcada, será adicionada a instruçaõ 2
		if (parametroBoleto.isUsarObservacoesConta()) {
			boletoGeradoService.setInstrucoes2(new BoletoGeradoService().gerarInstrucaoObrservacaoConta(contaPagarReceber));
		} else {
			boletoGeradoService.setInstrucoes2(getBoletoGerado().getInstrucoes2());
		}

		// The discount text follows the same charging flag as instruction 1.
		if (parametroBoleto.isCobrarJurosMultaBoleto()) {
			boletoGeradoService.setInstrucoes3(new BoletoGeradoService().gerarInstrucaoDesconto(contaPagarReceber));
		} else {
			boletoGeradoService.setInstrucoes3(getBoletoGerado().getInstrucoes3());
		}

		boletoGeradoService.setInstrucoes4(getBoletoGerado().getInstrucoes4());
		boletoGeradoService.setInstrucoes5(getBoletoGerado().getInstrucoes5());
		boletoGeradoService.setInstrucoes6(getBoletoGerado().getInstrucoes6());
		boletoGeradoService.setInstrucoes7(getBoletoGerado().getInstrucoes7());
		boletoGeradoService.setInstrucoes8(getBoletoGerado().getInstrucoes8());
		boletoGeradoService.setInstrucoes9(getBoletoGerado().getInstrucoes9());

		// Without a document number the field is left unset, and criarBoleto-style callers that
		// read it later would fail.
		if (contaPagarReceber.getNumeroDocumento() != null) {
			boletoGeradoService.setNumeroDocumento(contaPagarReceber.getNumeroDocumento().toString());
		}

		boletoGeradoService.setContaCorrente(getBoletoGerado().getContaCorrente());

		// The origin's description fills the document type, and its exact label picks which sale
		// number is copied; an origin with another label sets no sale number.
		if (contaPagarReceber.getOrigem() != null) {
			boletoGeradoService.setTipoDocumento(contaPagarReceber.getOrigem().getDescricao().toString());

			if (contaPagarReceber.getOrigem().getDescricao().equals("Auxiliar de Venda")) {
				boletoGeradoService.setNumeroVenda(contaPagarReceber.getNumeroAuxVenda());
			}

			if (contaPagarReceber.getOrigem().getDescricao().equals("NFC-e")) {
				boletoGeradoService.setNumeroVenda(contaPagarReceber.getNumeroNfce());
			}

			if (contaPagarReceber.getOrigem().getDescricao().equals("NF-e")) {
				boletoGeradoService.setNumeroVenda(contaPagarReceber.getNumeroNfe());
			}

			if (contaPagarReceber.getOrigem().getDescricao().equals("CF-e SAT")) {
				boletoGeradoService.setNumeroVenda(contaPagarReceber.getNumeroCfe());
			}
		}
		return boletoGeradoService;
	}

	/**
	 * The grouped version of montarBoletoPorConta: same template and overdue rule, but using the
	 * group's totals and texts, and leaving document number, type and sale number unset.
	 */
	public BoletoGerado montarBoletoPorContaAgrupada(ContasAgrupadas contasAgrupadas) {
		BoletoGerado boletoGeradoAgrupado = new BoletoGerado();

		// An overdue group gets a new due date from the service, as in the single-account case.
		if (contasAgrupadas.getDataVencimento().before(new Date())) {
			boletoGeradoAgrupado.setDataVencimento(new BoletoGeradoService().getDataVencimentoBoleto());
		} else {
			boletoGeradoAgrupado.setDataVencimento(contasAgrupadas.getDataVencimento());
		}

		boletoGeradoAgrupado.setDataDocumento(getBoletoGerado().getDataDocumento());
		// The value is the group's total with interest and fine, and the adjustment fields are
		// zero.
		boletoGeradoAgrupado.setValorBoleto(contasAgrupadas.getValorTotalJurosMulta());
		boletoGeradoAgrupado.setValorMulta(BigDecimal.ZERO);
		boletoGeradoAgrupado.setValorAcrescimos(BigDecimal.ZERO);
		boletoGeradoAgrupado.setValorDeducoes(BigDecimal.ZERO);
		boletoGeradoAgrupado.setValorDescontos(BigDecimal.ZERO);

		if (parametroBoleto.isCobrarJurosMultaBoleto()) {
			boletoGeradoAgrupado.setInstrucoes1(new BoletoGeradoService().gerarInstrucaoJurosMulta(contasAgrupadas));
		} else {
			boletoGeradoAgrupado.setInstrucoes1(getBoletoGerado().getInstrucoes1());
		}

		// Se a preferência 'imprimir descrição da conta' estiver marcada, será adicionada a instruçaõ 2
		if (parametroBoleto.isUsarObservacoesConta()) {
			boletoGeradoAgrupado.setInstrucoes2(new BoletoGeradoService().gerarInstrucaoObservacaoContaAgrupada(contasAgrupadas));
		} else {
			boletoGeradoAgrupado.setInstrucoes2(getBoletoGerado().getInstrucoes2());
		}

		if (parametroBoleto.isCobrarJurosMultaBoleto()) {
			boletoGeradoAgrupado.setInstrucoes3(new BoletoGeradoService().gerarInstrucaoDesconto(contasAgrupadas));
		} else {
			boletoGeradoAgrupado.setInstrucoes3(getBoletoGerado().getInstrucoes3());
		}

		boletoGeradoAgrupado.setInstrucoes4(getBoletoGerado().getInstrucoes4());
		boletoGeradoAgrupado.setInstrucoes5(getBoletoGerado().getInstrucoes5());
		boletoGeradoAgrupado.setInstrucoes6(getBoletoGerado().getInstrucoes6());
		boletoGeradoAgrupado.setInstrucoes7(getBoletoGerado().getInstrucoes7());
		boletoGeradoAgrupado.setInstrucoes8(getBoletoGerado().getInstrucoes8());
		boletoGeradoAgrupado.setInstrucoes9(getBoletoGerado().getInstrucoes9());
		// The bank account comes from the template, so the grouped slip uses the account chosen
		// when setBoletoPadrao ran.
		boletoGeradoAgrupado.setContaCorrente(getBoletoGerado().getContaCorrente());

		return boletoGeradoAgrupado;
	}

	/**
	 * Installs the template using the bank account from the company's boleto parameters; any
	 * failure is only logged and the template may not be installed.
	 */
	public void setBoletoPadrao() {
		try {
			setBoletoPadrao(PreferenciaHelper.getParametroBoletoEmpresaLogada().getContaCorrente());
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Replaces the template with a new one dated now for the given account and fills the nine
	 * default instructions from the company's parameters.
	 */
	public void setBoletoPadrao(Conta conta) {
		// The old template is discarded first, so instructions from an earlier call never leak
		// into this one.
		setBoletoGerado(new BoletoGerado());
		getBoletoGerado().setDataDocumento(new Date());
		try {

			getBoletoGerado().setContaCorrente(conta);
			// Each instruction reads the parameters again; if that fails, the remaining
			// instructions stay null and a notification is shown.
			getBoletoGerado().setInstrucoes1(PreferenciaHelper.getParametroBoletoEmpresaLogada().getInstrucaoPadrao1());
			getBoletoGerado().setInstrucoes2(PreferenciaHelper.getParametroBoletoEmpresaLogada().getInstrucaoPadrao2());
			getBoletoGerado().setInstrucoes3(PreferenciaHelper.getParametroBoletoEmpresaLogada().getInstrucaoPadrao3());
			getBoletoGerado().setInstrucoes4(PreferenciaHelper.getParametroBoletoEmpresaLogada().getInstrucaoPadrao4());
			getBoletoGerado().setInstrucoes5(PreferenciaHelper.getParametroBoletoEmpresaLogada().getInstrucaoPadrao5());
			getBoletoGerado().setInstrucoes6(PreferenciaHelper.getParametroBoletoEmpresaLogada().getInstrucaoPadrao6());
			getBoletoGerado().setInstrucoes7(PreferenciaHelper.getParametroBoletoEmpresaLogada().getInstrucaoPadrao7());
			getBoletoGerado().setInstrucoes8(PreferenciaHelper.getParametroBoletoEmpresaLogada().getInstrucaoPadrao8());
			getBoletoGerado().setInstrucoes9(PreferenciaHelper.getParametroBoletoEmpresaLogada().getInstrucaoPadrao9());

		} catch (PreferenciasInvalidasException e) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao gerar boletos", e);
			log.error(e);
		}
		// The company is set after the try, so it is filled even when loading the instructions
		// failed.
		getBoletoGerado().setEmpresa(EmpresaHelper.getEmpresaLogada());

	}

	/**
	 * 
	 * Método que gera os boletos das contas informadas.
	 * 
	 * @param contas
	 * @param cc
	 */
	public void gerarBoletosByContas(List<ContaPagarReceber> contas, Conta cc) {
		// For each account a slip is built, saved, linked and counted against the account's nosso
		// número sequence, and all slips are printed together at the end.
		final List<Boleto> listaBoletos = Lists.newArrayList();
		final ContaPagarReceberService serviceContaPagarRecer = new ContaPagarReceberService();
		final ContaService contaService = new ContaService();

		// Each iteration reads the sequence again after the previous one saved the incremented
		// value, so consecutive accounts get consecutive numbers.
		for (final ContaPagarReceber contaPagarReceberTemp : contas) {
			// The value must be numeric, because it is parsed as a long below.
			final String ultimoNossoNumero = new ContaService().nossoNumeroAtualizado(cc);
			Boleto boleto = null;

			// For this bank the slip carries its position and the list size, for example the
			// second of three accounts prints 2 and 3; indexOf returns the first equal element, so
			// equal entries share a position.
			if (cc != null && cc.getBancosEnum() != null && cc.getBancosEnum().equals(BancosEnum.CRESOL)) {
				boleto = criarBoletoFromBoletoGerado(montarBoletoPorConta(contaPagarReceberTemp),
						contaPagarReceberTemp.getClienteFornecedor(),
						contaPagarReceberTemp.getEmpresa(),
						contaPagarReceberTemp.getNumeroDocumento().toString(),
						ultimoNossoNumero,
						(contas.indexOf(contaPagarReceberTemp) + 1), contas.size());
			} else {
				// Other banks print installment 1 of 1; every account must have a document number,
				// as it is converted to text here.
				boleto = criarBoletoFromBoletoGerado(montarBoletoPorConta(contaPagarReceberTemp), contaPagarReceberTemp.getClienteFornecedor(), contaPagarReceberTemp.getEmpresa(),
						contaPagarReceberTemp.getNumeroDocumento().toString(), ultimoNossoNumero);
			}

			// The persistent copy uses the logged company and the given bank account, not the
			// account's own empresa.
			final BoletoGerado boletoGerado = criarBoletoGerado(boleto, contaPagarReceberTemp.getClienteFornecedor(), cc, contaPagarReceberTemp, EmpresaHelper.getEmpresaLogada());
			salvar(boletoGerado);

			listaBoletos.add(boleto);

			// Advances the sequence: "41" becomes "42"; parsing drops leading zeros, so "0041"
			// also becomes "42".
			cc.setSequenciaNossoNumero(String.valueOf(Long.parseLong(ultimoNossoNumero) + 1));
			contaService.salvar(cc);

			// A slip already linked to the account is marked for write-off so the next remittance
			// can retire it.
			if (contaPagarReceberTemp.getBoletoGerado() != null) {
				BoletoGerado boletoGeradoAntigo = contaPagarReceberTemp.getBoletoGerado();
				boletoGeradoAntigo.setStatus(CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA);
				salvar(boletoGeradoAntigo);
			}

			// The account points to the new slip and stores its formatted nosso número before
			// being saved.
			contaPagarReceberTemp.setBoletoGerado(boletoGerado);
			contaPagarReceberTemp.setNossoNumero(boletoGerado.getNossoNumero());
			serviceContaPagarRecer.salvar(contaPagarReceberTemp);
		}

		// A new view model renders and prints the batch in non-reprint mode.
		new BoletoGeradoViewModel().gerarBoletosBancarios(listaBoletos.toArray(new Boleto[listaBoletos.size()]));
	}

	/**
	 * Uses the first account's contaBaixa both for the template and as the bank account of every
	 * slip; the list must not be empty.
	 */
	public void gerarBoletosByContas(List<ContaPagarReceber> contas) throws PreferenciasInvalidasException {
		setBoletoPadrao(contas.get(0).getContaBaixa());
		gerarBoletosByContas(contas, contas.get(0).getContaBaixa());
	}

	/**
	 * Renders the selected slips in reprint mode, exports the report to a file and sends it by
	 * e-mail with the given subject, body, recipient and copies.
	 */
	public void enviarEmail(final List<BoletoGerado> listBoletosGeradosSelecionados, final String tituloEmail, final String descricaoEmail, final String email, final List<String> listaDeEmailsCC) {
		// Preferences are read before scheduling, so the e-mail job uses the values current at the
		// time of the call.
		final Preferencia preferencia = new PreferenciaService().findPreferencia(EmpresaHelper.getEmpresaLogada());

		final List<Boleto> boletoJob = gerarBoletoApi(Lists.newArrayList(listBoletosGeradosSelecionados), true);
		final GerarBoletosJob job = new GerarBoletosJob(true, boletoAPI, boletoJob.toArray(new Boleto[boletoJob.size()]));
		job.setUser(true);
		job.schedule();
		// The e-mail is started from the job's done callback, outside the UI thread, right after
		// the result check is posted to the display.
		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(final IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						if (!event.getResult().equals(Status.OK_STATUS)) {
							NotifierHelper.notifyWarn("Atenção!", "Ocorreu um erro ao gerar o boleto");
							return;
						}
					}
				});

				// The exported file is wrapped in a list because the e-mail helper takes several
				// attachments.
				jobEmail(listBoletosGeradosSelecionados, tituloEmail, descricaoEmail, Lists.newArrayList(exportarRelatorioParaArquivo(job.getJasperPrint())), email, preferencia, listaDeEmailsCC);
			}
		});
	}

	/**
	 * Gera os boletos e, após aguardar a conclusão do job, exporta o relatório gerado para arquivo.
	 * 
	 * @throws InterruptedException
	 */
	public File gerarJasperPrintBoleto(final List<BoletoGerado> listBoletosGeradosSelecionados) throws InterruptedException {

		// Renders in reprint mode and waits for the job before exporting, so the returned file
		// holds the finished report.
		final List<Boleto> boletoJob = gerarBoletoApi(Lists.newArrayList(listBoletosGeradosSelecionados), true);
		final GerarBoletosJob job = new GerarBoletosJob(true, boletoAPI, boletoJob.toArray(new Boleto[boletoJob.size()]));
		job.setUser(true);
		job.schedule();
		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(final IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						if (!event.getResult().equals(Status.OK_STATUS)) {
							NotifierHelper.notifyWarn("Atenção!", "Ocorreu um erro ao gerar o boleto");
							return;
						}
					}
				});

			}
		});

		// Blocks the calling thread until the job ends; an interruption propagates as
		// InterruptedException.
		job.join();
		return exportarRelatorioParaArquivo(job.getJasperPrint());
	}

	/**
	 * Sends the e-mail in its own user job and turns each known failure into an error status with
	 * a specific message.
	 */
	private void jobEmail(final List<BoletoGerado> listBoletosGeradosSelecionados, final String tituloEmail, final String descricaoEmail, final List<File> file, final String email,
			final Preferencia preferencia, final List<String> listaDeEmailsCC) {
		Job job = new Job("Enviando email...") {

			@Override
			protected void canceling() {
				// Cancelling throws from within the job's cancel hook rather than polling the
				// monitor.
				throw new OperationCanceledException("Operação cancelada");
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Progress is indeterminate since the sending step reports no units of work.
				monitor.beginTask("Processando dados...", IProgressMonitor.UNKNOWN);

				final String msgError = "Não foi possível enviar o email!\nMotivo: ";
				try {
					// Lookups made through the thread context class loader during sending resolve
					// against this class's loader.
					Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
					EmailHelper.enviarEmailBoleto(listBoletosGeradosSelecionados, preferencia, file, tituloEmail, descricaoEmail, email, listaDeEmailsCC);
				} catch (MessagingException e1) {
					// Each caught exception type is logged and returned as an error status with
					// its own reason.
					log.error(msgError + "Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e1);
					return MessageHelper.createExceptionStatus(msgError + "Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e1);

				} catch (PreferenciasInvalidasException e1) {
					log.error(msgError + "As preferências do e-mail são inválidas. Certifique-as", e1);
					return MessageHelper.createExceptionStatus(msgError + "As preferências do e-mail são inválidas.", e1);

				} catch (NullDestinatarioException e1) {
					log.error(msgError + "O destinatário não foi informado!", e1);
					return MessageHelper.createExceptionStatus(msgError + "O destinatário não foi informado!", e1);

				} catch (OperationCanceledException e) {
					log.error(msgError + "Erro ao cancelar operação", e);
					return MessageHelper.createExceptionStatus(msgError + "Erro ao cancelar operação", e);

				} catch (GeneralSecurityException e) {
					log.error(msgError + "Falha na segurança do envio do e-mail");
					return MessageHelper.createExceptionStatus(msgError + "Falha na segurança do envio do e-mail", e);
				}
				// Only a send that raised none of the listed exceptions reaches OK_STATUS.
				return Status.OK_STATUS;
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {
				// Success is the only case notified here; the returned error statuses are reported
				// through the job framework.
				if (event.getResult().equals(Status.OK_STATUS)) {
					Display.getDefault().asyncExec(() -> NotifierHelper.notifySuccess("Email enviado", "O boleto foi enviado com sucesso parr o e-mail: " + email));
				}
			}
		});
		// Scheduled as a user job, so it is shown to the user as it runs.
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Exports the report under the name "Boletos"; final so subclasses cannot change the export.
	 */
	public final File exportarRelatorioParaArquivo(JasperPrint jasper) {
		return JasperReportsGenerator.exportarRelatorioParaArquivo(jasper, "Boletos");
	}

	/**
	 * Creates one slip for a group of accounts, links it both ways, advances the bank account's
	 * sequence and prints it.
	 */
	public void gerarBoletoContasAgrupadas(ContasAgrupadas contasAgrupadas, Conta contaCorrente) {
		ContasAgrupadasService agrupadoService = new ContasAgrupadasService();
		// The service is given the group so that its no-argument salvar below saves this instance.
		agrupadoService.setContasAgrupadas(contasAgrupadas);

		// The sequence must be numeric, since it is incremented with Long.parseLong below.
		final String ultimoNossoNumero = new ContaService().nossoNumeroAtualizado(contaCorrente);

		// The same sequence value serves as both document number and nosso número of the grouped
		// slip.
		final Boleto boleto = criarBoletoFromBoletoGerado(montarBoletoPorContaAgrupada(contasAgrupadas),
				contasAgrupadas.getClienteFornecedor(),
				contasAgrupadas.getEmpresa(),
				ultimoNossoNumero,
				ultimoNossoNumero);

		// No single account is passed, so the slip is tied to the group instead.
		final BoletoGerado boletoGerado = criarBoletoGerado(boleto, contasAgrupadas.getClienteFornecedor(), contaCorrente, null, EmpresaHelper.getEmpresaLogada());
		contasAgrupadas.setBoletoGerado(boletoGerado);

		// The group is saved with the new slip attached before the sequence is advanced.
		agrupadoService.salvar();

		// Advances the sequence: "41" is saved back as "42".
		contaCorrente.setSequenciaNossoNumero(String.valueOf(Long.parseLong(ultimoNossoNumero) + 1));
		new ContaService().salvar(contaCorrente);

		// The back link from slip to group is set before the slip's own save, so the stored slip
		// refers to its group.
		boletoGerado.setContasAgrupadas(contasAgrupadas);

		salvar(boletoGerado);

		// Printed through a new view model in non-reprint mode, as a one-element array.
		new BoletoGeradoViewModel().gerarBoletosBancarios(Lists.newArrayList(boleto).toArray(new Boleto[1]));

	}

	/**
	 * Collects the client's selected addresses; callers always get a list, empty when the helper
	 * returns null.
	 */
	public List<String> getListaEmailBoletos(BoletoGerado boleto) {
		List<String> listaEmailsSelecionados = EmailHelper.selecionarEmail(boleto.getCliFor());
		if (listaEmailsSelecionados == null) {
			return Lists.newArrayList();
		}
		return listaEmailsSelecionados;
	}
}
