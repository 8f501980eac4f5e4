/*
 * Background job that reads a bank return file and pairs each movement in it with the stored
 * boleto it refers to. Liquidated movements go to retorno. Rejected movements go to retornoOutros
 * unless the same nosso número also appears among the liquidated ones. Each matched boleto gets
 * its return code, reason and bank situation updated in memory only, and nothing here saves them.
 * Callers schedule the job and, after an OK status, read both lists through the getters.
 */
package br.com.velvonor.ecf.telas.jobs.boleto;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.BoletoGeradoService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.remessaRetorno.GeradorArquivoRemessaRetornoAPI;
import br.com.velvonor.remessaRetorno.common.ArquivoRetorno;
import br.com.velvonor.remessaRetorno.common.BoletoRetorno;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ProcessarArquivoRetornoJob extends Job {

	private Logger log = Logger.getLogger(ProcessarArquivoRetornoJob.class);
	private BoletoGeradoService service = new BoletoGeradoService();
	private GeradorArquivoRemessaRetornoAPI retornoApi = new GeradorArquivoRemessaRetornoAPI();
	private File arquivo;
	/**
	 * Left side is null when no stored boleto matched the movement, and the pair is still kept so
	 * callers see unmatched movements.
	 */
	private List<Pair<BoletoGerado, BoletoRetorno>> retorno;
	private List<Pair<BoletoGerado, BoletoRetorno>> retornoOutros;

	public ProcessarArquivoRetornoJob(File arquivo) {
		super("Processando arquivo retorno...");
		this.arquivo = arquivo;
		retorno = Lists.newArrayList();
		retornoOutros = Lists.newArrayList();
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {

			// Null means a parse or I/O failure that scannerArquivo has already logged.
			ArquivoRetorno arquivoRetorno = scannerArquivo();

			if (arquivoRetorno == null) {
				log.info("Não foi possível ler o arquivo de retorno, motivo desconhecido.");
				return MessageHelper
						.createErrorStatus("Não foi possível ler o arquivo de retorno!\nVerifique se a extensão e/ou conteúdo estão corretos");
			}

			for (BoletoRetorno boletoRetorno : arquivoRetorno.getMovimentosLiquidados()) {
				log.info("Lendo registro liquidados");
				BoletoGerado boleto = null;
				// Null when the movement has no bank or no configured account uses its bank code.
				// The whole job then stops with an error status, and the pairs already collected
				// stay in the lists.
				Long idConta = getIdContaBanco(boletoRetorno);
				if (idConta == null) {
					log.info("Não foi possível obter a id da conta. Favor verique e tente novamente!");
					return MessageHelper
							.createErrorStatus("Não foi possível obter a id da conta. Favor verique e tente novamente!");
				}
				// Lookup order: Cresol builds "currency code/nosso número"; any other number
				// longer than 15 characters uses the BB query whatever the bank; bank 237 without
				// a hyphen gets one inserted; bank 341 tries the no-check-digit query first; all
				// remaining cases, and a failed 341 lookup, use the plain query.
				if (boletoRetorno.getBanco() != null && boletoRetorno.getBanco().equals(BancosEnum.CRESOL)) {
					String nossoNumero = new StringBuilder().append(boletoRetorno.getCodigoMoeda().getCodigo())
							.append("/").append(boletoRetorno.getNossoNumero()).toString();
					boleto = service.findByNossoNumeroFormatadoSemDVCresol(nossoNumero, idConta);
				} else if (boletoRetorno.getNossoNumero().length() > 15) {
					boleto = service.findByNossoNumeroBB(boletoRetorno.getNossoNumero(), idConta);
				} else if (boletoRetorno.getNossoNumero().contains("-") == false && boletoRetorno.getBanco() != null
						&& boletoRetorno.getBanco().getCodigoBanco().equals("237")) {
					boleto = service.findByNossoNumeroFormatado(adicionarFormatacaoNossoNumero(boletoRetorno), idConta);
				} else {
					if (boletoRetorno.getBanco() != null && boletoRetorno.getBanco().getCodigoBanco().equals("341")) {
						boleto = service.findByNossoNumeroSemDigito(boletoRetorno.getNossoNumero(), idConta);
					}
					if (boleto == null) {
						boleto = service.findByNossoNumero(boletoRetorno.getNossoNumero(), idConta);
					}
				}
				// The pair is updated and added even when the boleto is null.
				Pair<BoletoGerado, BoletoRetorno> aux = new Pair<BoletoGerado, BoletoRetorno>();
				aux.setLeft(boleto);
				aux.setRight(boletoRetorno);
				atualizaInformacoesBoleto(aux);
				retorno.add(aux);
			}

			for (BoletoRetorno boletoRetorno : arquivoRetorno.getMovimentosRejeitados()) {
				log.info("Lendo registro rejeitados");
				boolean paraFicarNoOutros = true;
				// Matches on the raw nosso número only, comparing each rejected movement with
				// every liquidated one.
				for (BoletoRetorno b : arquivoRetorno.getMovimentosLiquidados()) {
					if (b.getNossoNumero().equals(boletoRetorno.getNossoNumero())) {
						paraFicarNoOutros = false;
						break;
					}
				}

				if (paraFicarNoOutros) {
					BoletoGerado boleto = null;
					Long idConta = getIdContaBanco(boletoRetorno);
					if (idConta == null) {
						log.info("Não foi possível obter a id da conta. Favor verique e tente novamente!");
						return MessageHelper
								.createErrorStatus("Não foi possível obter a id da conta. Favor verique e tente novamente!");
					}
					// Same lookup order as for liquidated movements; a change to one block must be
					// repeated in the other.
					if (boletoRetorno.getBanco() != null && boletoRetorno.getBanco().equals(BancosEnum.CRESOL)) {
						String nossoNumero = new StringBuilder().append(boletoRetorno.getCodigoMoeda().getCodigo())
								.append("/").append(boletoRetorno.getNossoNumero()).toString();
						boleto = service.findByNossoNumeroFormatadoSemDVCresol(nossoNumero, idConta);
					} else if (boletoRetorno.getNossoNumero().length() > 15) {
						boleto = service.findByNossoNumeroBB(boletoRetorno.getNossoNumero(), idConta);
					} else if (boletoRetorno.getNossoNumero().contains("-") == false
							&& boletoRetorno.getBanco() != null
							&& boletoRetorno.getBanco().getCodigoBanco().equals("237")) {
						boleto = service.findByNossoNumeroFormatado(adicionarFormatacaoNossoNumero(boletoRetorno),
								idConta);
					} else {
						if (boletoRetorno.getBanco() != null
								&& boletoRetorno.getBanco().getCodigoBanco().equals("341")) {
							boleto = service.findByNossoNumeroSemDigito(boletoRetorno.getNossoNumero(), idConta);
						}
						if (boleto == null) {
							boleto = service.findByNossoNumero(boletoRetorno.getNossoNumero(), idConta);
						}
					}
					Pair<BoletoGerado, BoletoRetorno> aux = new Pair<BoletoGerado, BoletoRetorno>();
					aux.setLeft(boleto);
					aux.setRight(boletoRetorno);
					atualizaInformacoesBoleto(aux);
					retornoOutros.add(aux);
				}
			}

			return Status.OK_STATUS;

		} catch (Exception e) {
			log.error("Erro ao ler arquivo retorno", e);
			MessageHelper.openErrorStatus("Erro ao ler aquivo de retorno", ExceptionHelper.getStackTrace(e));
		}

		return Status.CANCEL_STATUS;
	}

	/**
	 * Takes the first boleto-configured account whose bank code equals the movement's; if several
	 * accounts share a bank, the first one returned wins.
	 */
	private Long getIdContaBanco(BoletoRetorno boletoRetorno) {
		Long idConta = null;

		if (boletoRetorno.getBanco() != null) {
			ContaService service = new ContaService();
			idConta = service
					.findAllBoletoConfigurado()
					.stream()
					.filter(cont -> cont.getBancosEnum().getCodigoBanco()
							.equals(boletoRetorno.getBanco().getCodigoBanco())).map(Conta::getId).findFirst()
					.orElse(null);
		}
		return idConta;
	}

	/**
	 * Inserts a hyphen before the last character; for example, "123456" has posicao 5, giving
	 * "12345" + "-" + "" + "6" = "12345-6". An empty number gives posicao -1 and substring throws.
	 */
	private String adicionarFormatacaoNossoNumero(BoletoRetorno boletoRetorno) {
		char separador = '-';
		int posicao = boletoRetorno.getNossoNumero().length() - 1;
		String nossoNumero = boletoRetorno.getNossoNumero();
		String ultimoDigito = nossoNumero.substring(posicao);
		nossoNumero = new StringBuilder().append(nossoNumero.substring(0, posicao)).append(separador)
				.append(nossoNumero.substring(posicao + 1)).append(ultimoDigito).toString();

		log.info("Adicionando separador para o nosso numero - Valor recebido: " + boletoRetorno.getNossoNumero()
				+ " - Valor formatado: " + nossoNumero);

		return nossoNumero;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Pair<BoletoGerado, BoletoRetorno>> getRetorno() {
		return retorno;
	}

	public List<Pair<BoletoGerado, BoletoRetorno>> getRetornoOutros() {
		return retornoOutros;
	}

	/**
	 * Public, so it can also be called outside run; it returns null on ParseException or
	 * IOException, and other exceptions propagate to the caller.
	 */
	public ArquivoRetorno scannerArquivo() {
		ArquivoRetorno arquivoRetorno = null;

		try {

			arquivoRetorno = retornoApi.lerArquivoRetorno(arquivo);

			log.info("Arquivo retorno lido");
		} catch (ParseException | IOException ex) {
			log.error("Erro ao ler arquivo", ex);
			return null;
		}

		return arquivoRetorno;
	}

	private void atualizaInformacoesBoleto(Pair<BoletoGerado, BoletoRetorno> pair) {

		// Unmatched movements leave nothing to update.
		if (pair.getLeft() == null)
			return;

		// Code and description are copied only when the return carries a movement code, so earlier
		// values survive otherwise.
		if (pair.getRight().getCodigoMovimentoRetorno() != null) {
			pair.getLeft().setCodigoMovimentoRetorno(pair.getRight().getCodigoMovimentoRetorno().getCodigo());
			pair.getLeft().setMotivoMovimentoRetorno(pair.getRight().getCodigoMovimentoRetorno().getDescricao());
		}

		// A boleto already written off or cancelled keeps that status; a null status is never
		// replaced, nor replaced by the null of an unknown return code.
		if (pair.getLeft().getSituacaoBanco() != null && pair.getRight().getSituacaoBoleto() != null
				&& !pair.getLeft().getSituacaoBanco().equals(SituacaoBoletoEnum.BOLETO_BAIXADO) && !pair.getLeft()
						.getSituacaoBanco().equals(SituacaoBoletoEnum.BOLETO_CANCELADO))
			pair.getLeft().setSituacaoBanco(pair.getRight().getSituacaoBoleto());
	}
}
