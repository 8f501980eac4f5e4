package br.com.velvonor.ecf.aplicacao.viewmodel.nfc;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.NotaFiscalConsumidorDanfeCommand;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalConsumidorService;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrdemServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.CupomFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEmissaoNfceEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NullRegimeTributarioEmpresaException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.ConstrutorAplicativoNFCe;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.DirectoryDialog;

public class NotaFiscalConsumidorViewModel
		extends NotaFiscalConsumidorService {

	private Logger log = Logger.getLogger(this.getClass());

	private TipoImpressoraEnum tipoImpressora;

	/**
	 * Imprime o DANFE NFC
	 * @param nota
	 */
	public void imprimirDANFENFC(NotaFiscalConsumidor nota, boolean unicaVia) {
		try {
			if (!unicaVia) {
				// i = 0 builds the consumer copy and i = 1 builds the establishment copy.
				for (int i = 0; i <= 1; i++) {
					NotaFiscalConsumidorDanfeCommand command = new NotaFiscalConsumidorDanfeCommand(
							nota, (i == 1) ? "Via Estabelecimento"
									: "Via Consumidor");
					command.setImprimirAutomaticamente(true);
					command.setImprimirA4(TipoImpressoraEnum.isFolhaA4(tipoImpressora));
					command.setImpressora(tipoImpressora);
					command.setVisualizar(false);
				}
			} else {
				NotaFiscalConsumidorDanfeCommand command = new NotaFiscalConsumidorDanfeCommand(
						nota, "Via Consumidor");
				command.setImprimirAutomaticamente(true);
				command.setImprimirA4(TipoImpressoraEnum.isFolhaA4(tipoImpressora));
				command.setImpressora(tipoImpressora);
				command.setVisualizar(false);
				command.execute(null);
			}
		} catch (final ExecutionException e) {
			MessageHelper.createExceptionStatus("Erro ao gerar relatório.", e);
			log.error(e);
		}
	}

	/**
	 * Gera o DANFE NFC
	 * @param nota
	 */
	public void gerarDANFENFC(NotaFiscalConsumidor nota, boolean unicaVia) {
		// Without the extra flag the report is generated through a job.
		gerarDANFENFC(nota, unicaVia, true);
	}

	public void gerarDANFENFC(NotaFiscalConsumidor nota, boolean unicaVia, boolean relatorioComJob) {
		try {
			if (!unicaVia) {
				// i = 0 builds the consumer copy and i = 1 builds the establishment copy.
				for (int i = 0; i <= 1; i++) {
					NotaFiscalConsumidorDanfeCommand command = new NotaFiscalConsumidorDanfeCommand(
							nota, (i == 1) ? "Via Estabelecimento"
									: "Via Consumidor");
					// Automatic printing and preview come from the same parameter with opposite
					// values, so exactly one of them is active.
					command.setImprimirAutomaticamente(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
							.isImprimirAutomaticamenteNFCe());
					command.setImprimirA4(TipoImpressoraEnum.isFolhaA4(tipoImpressora));
					command.setVisualizar(!ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
							.isImprimirAutomaticamenteNFCe());
					// With a job the command runs through execute; otherwise the report is
					// generated directly on the calling thread.
					if (relatorioComJob) {
						command.execute(null);
					} else {
						command.gerarRelatorioSemJob();
					}
				}
			} else {
				NotaFiscalConsumidorDanfeCommand command = new NotaFiscalConsumidorDanfeCommand(
						nota, "Via Consumidor");
				command.setImprimirAutomaticamente(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
						.isImprimirAutomaticamenteNFCe());
				command.setImprimirA4(TipoImpressoraEnum.isFolhaA4(tipoImpressora));
				command.setImpressora(tipoImpressora);
				command.setVisualizar(!ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
						.isImprimirAutomaticamenteNFCe());
				if (relatorioComJob) {
					command.execute(null);
				} else {
					command.gerarRelatorioSemJob();
				}
			}
		} catch (final ExecutionException e) {
			log.error(e);
		}
	}

	/**
	 * Gera o backup do DANFE NFC
	 * @param nota
	 */
	public void gerarDanfeBackup(NotaFiscalConsumidor nota,
			final String diretorio) {
		// The backup always uses the consumer copy, without printing or preview.
		NotaFiscalConsumidorDanfeCommand command = new NotaFiscalConsumidorDanfeCommand(
				nota, "Via Consumidor");
		command.setImprimirAutomaticamente(false);
		command.setImprimirA4(true); // O backup é exportado em PDF com o layout A4.
		command.setVisualizar(false);
		try {
			command.execute(null);
		} catch (final ExecutionException e) {
			log.error(e);
		}

		// The PDF is exported from the command's JasperPrint into the given directory.
		JasperReportsGenerator.exportarRelatorioParaPdf(command.getJasperPrint(), diretorio);
	}

	public void verificarOrigemNota(NotaFiscalConsumidor notaFiscalConsumidor) {
		// A note with no origin, null or empty, needs no reopening.
		if (notaFiscalConsumidor.getOrigemVenda() == null || notaFiscalConsumidor.getOrigemVenda().isEmpty()) {
			return;
		} else {
			List<VendasOrigem> origens = notaFiscalConsumidor.getOrigemVenda();

			// Only the first origin decides whether the order is reopened, but the whole origin
			// list is passed along.
			if (origens.get(0).getPedido() != null) {
				log.info("Reabrindo o pedido de originou a nota fiscal");
				PedidoViewModel viewModel = new PedidoViewModel();
				viewModel.cancelarFaturaItem(origens, notaFiscalConsumidor);
			}

			// Service orders are reopened one by one, for every origin that has one.
			for (VendasOrigem vendaOrigem : origens) {
				if (vendaOrigem.getOrdemServico() != null) {
					log.info("Reabrindo a ordem de serviço de originou a nota fiscal");
					OrdemServicoViewModel viewModel = new OrdemServicoViewModel();
					viewModel.cancelarFaturaItem(vendaOrigem, notaFiscalConsumidor);
				}
			}
			
			// When the first origin is an auxiliary sale, the origin list is cleared and the note
			// is saved.
			if(origens.get(0).getAuxiliarVenda() != null) {
				log.info("Removendo origem da nota fiscal.");
				notaFiscalConsumidor.setOrigemVenda(new ArrayList<VendasOrigem>());
				saveOrUpdate(notaFiscalConsumidor);
			}
		}
	}

	public void exportarXmlParaDiretorio(List<NotaFiscalConsumidor> notasFiscais) {
		DirectoryDialog dlg = new DirectoryDialog(ShellHelper.getActiveShell());
		dlg.setMessage("Selecione um diretório.");
		String caminho = dlg.open();
		if (StringUtils.isBlank(caminho)) {
			return;
		}
		Integer cont = 0;
		String pasta, xml = null;
		try {
			for (NotaFiscalConsumidor nota : notasFiscais) {
				// This is reset for each note so the XML of the previous note is never written
				// under the current note's name.
				xml = null;
				// Notes without a return code are skipped. They are not counted and no file is
				// written for them.
				if (StringUtils.isNotBlank(nota.getCodigoRetorno())) {
					if (StringUtils.isNotBlank(nota.getConteudoXml())) {
						if (CodigoRetornoHelper.isAutorizado(nota.getCodigoRetorno())) {
							pasta = "Autorizadas";
							xml = nota.getXmlProcNFe();
						} else if (CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {
							pasta = "Canceladas";
							xml = nota.getXmlProcCancNFe();
						} else if (CodigoRetornoHelper.isInutilizado(nota.getCodigoRetorno())) {
							pasta = "Inutilizadas";
						} else if (CodigoRetornoHelper.isDuplicidade(nota.getCodigoRetorno())) {
							pasta = "Duplicidade";
						} else {
							pasta = "Outros";
						}
						// Inutilized, duplicate and other statuses have no processed XML, so they
						// fall back to the stored content. An authorized or cancelled note whose
						// processed XML is null falls back the same way.
						if (xml == null) {
							xml = nota.getConteudoXml();
						}
						File file = new File(caminho + File.separator + pasta);
						if (!file.exists()) {
							// A failed mkdirs is only logged. The write below still runs and may
							// then fail into the outer catch.
							if (!file.mkdirs()) {
								log.error("Não foi possível criar o diretório " + file);
							}
						}
						// The file name is the access key. Cancelled notes get "-can.xml" and all
						// others get "-nfce.xml".
						String pathname = file.getPath() + File.separator + nota.getNumeroChaveAcesso();
						if (CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {
							pathname += "-can.xml";
						} else {
							pathname += "-nfce.xml";
						}
						file = new File(pathname);
						FileHelper.writeInFile(file, xml);
						cont++;
					} else {
						// Só regera o XML quando a resposta da pergunta for 2; caso contrário encerra a exportação
						if (MessageHelper.openQuestionWarnYesNo("Arquivo XML inexistente na base de dados!\n" +
								"O sistema poderá recriar o XML a partir dos dados da nota, porém, pode haver\n" +
								"divergência na assinatura e/ou ausência da tag <protNFe>\n\n" +
								"Deseja gerar o XML a partir dos dados da nota?") != 2) {
							// Any answer other than 2 ends the whole export. Files already written
							// stay on disk and no count message is shown.
							return;
						}
						// Regenerated files go to separate "(Regeradas)" folders so they are never
						// mixed with the XML stored in the database.
						if (CodigoRetornoHelper.isAutorizado(nota.getCodigoRetorno())) {
							pasta = "Autorizadas (Regeradas)";
							xml = getXmlProcNFe(nota);
						} else if (CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {
							pasta = "Canceladas (Regeradas)";
							// For cancelled notes the cancellation return is used instead of
							// rebuilding the NFC-e XML.
							xml = nota.getRetornoCancNfe();
						} else if (CodigoRetornoHelper.isInutilizado(nota.getCodigoRetorno())) {
							pasta = "Inutilizadas (Regeradas)";
							xml = getXmlProcNFe(nota);
						} else if (CodigoRetornoHelper.isDuplicidade(nota.getCodigoRetorno())) {
							pasta = "Duplicidade (Regeradas)";
							xml = getXmlProcNFe(nota);
						}  else {
							pasta = "Outros (Regeradas)";
							xml = getXmlProcNFe(nota);
						}
						if (xml == null) {
							xml = nota.getConteudoXml();
						}
						File file = new File(caminho + File.separator + pasta);
						if (!file.exists()) {
							if (!file.mkdirs()) {
								log.error("Não foi possível criar o diretório " + file);
							}
						}
						String pathname = file.getPath() + File.separator + nota.getNumeroChaveAcesso();
						if (CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {
							pathname += "-can.xml";
						} else {
							pathname += "-nfce.xml";
						}
						file = new File(pathname);
						FileHelper.writeInFile(file, xml);
						cont++;
					}
				}
			}
			// cont counts only the files actually written. For example, 3 notes where 1 has no
			// return code gives "2 arquivo(s)".
			MessageHelper.openInformation(cont + " arquivo(s) exportados com sucesso.");
		} catch (Exception ex) {
			log.error("Ocorreu um erro ao exportar arquivos XML de NFC-e", ex);
			MessageHelper.openErrorStatus("Ocorreu um erro ao exportar arquivo XML", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
		}
	}

	/**
	 * Rebuilds the processed NFC-e XML from the note data using the logged company's
	 * configuration. The certificate and tax regime are checked first, because the builder is
	 * configured with both.
	 */
	public String getXmlProcNFe(NotaFiscalConsumidor nota) throws Exception {
		final ConstrutorAplicativoNFCe construtorAplicativo = Bootstrap.getEmissorDocumentosFiscaisBuilderFactoryInterface().criarConstrutorAplicativoNFCe();

		if (EmpresaHelper.getCertificadoEmpresaLogada() == null) {
			throw new CertificadoInvalidoException("Certificado não encontrado no sistema, verifique seu cadastro!");
		}

		if (EmpresaHelper.getRegimeEmpresa() == null) {
			throw new NullRegimeTributarioEmpresaException();
		}

		construtorAplicativo.setConfiguracoes(nota.getTipoAmbiente(), EmpresaHelper.getCertificadoEmpresaLogada(),
				EmpresaHelper.getRegimeEmpresa(), PreferenciaHelper.getTipoEmissaoNFCe(), VersaoHelper.getVersao(),
				EmpresaHelper.getEstadoEmpresaLogada(), EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi(), null);

		return construtorAplicativo.construirAplicativo().construirtXmlComProcNFe(nota);
	}

	public void gerarCupomFiscalDaNotaFiscalConsumidor(final NotaFiscalConsumidor notaFiscal) {
		CupomFiscalViewModel cupomViewModel = new CupomFiscalViewModel();
		CupomFiscal cupomFiscal = cupomViewModel.novoCupomFromNotaConsumidor(notaFiscal);
		cupomViewModel.salvar(cupomFiscal);
		
		log.info("Cupom fiscal gerado de uma nota fiscal de consumidor com sucesso");
		MessageHelper.openInformation("Cupom fiscal gerado com sucesso!");
	}

	/**
	 * Returns false when the system is blocked or the note is null, before any status is checked.
	 */
	public boolean isLiberadaTransmissaoNfc(NotaFiscalConsumidor nfc) {
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return false;
		}
		if (nfc == null) {
			return false;
		}
		// A note already tied to a batch but with neither return code nor message is treated as
		// still pending and is blocked, unless it was emitted in offline contingency.
		if (nfc.getLote() != null && nfc.getCodigoRetorno() == null &&
				nfc.getMensagemRetorno() == null && 
				!nfc.getTipoEmissaoNota().equals(TipoEmissaoNfceEnum.CONTINGENCIA_OFFLINE)) {
			return false;
		}
		// Offline notes cannot be transmitted from here when the SAT coupon module is present.
		if (nfc.isNotaOffline() && ModuloHelper.containsCupomFiscalSAT()){
			return false;
		}
		// Transmission is allowed only when the return code matches none of these final statuses:
		// authorized, cancelled, inutilized, denied or duplicate.
		if (!CodigoRetornoHelper.isAutorizado(nfc.getCodigoRetorno()) &&
				!CodigoRetornoHelper.isCancelado(nfc.getCodigoRetorno()) &&
				!CodigoRetornoHelper.isInutilizado(nfc.getCodigoRetorno()) &&
				!CodigoRetornoHelper.isDenegado(nfc.getCodigoRetorno()) &&
				!CodigoRetornoHelper.isDuplicidade(nfc.getCodigoRetorno())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param nfc
	 * @return true se a nota estiver autorizada
	 */
	public boolean isNfcAutorizada(NotaFiscalConsumidor nfc) {
		// A null note is never reported as authorized.
		if (nfc == null) {
			return false;
		}
		return CodigoRetornoHelper.isAutorizado(nfc.getCodigoRetorno());
	}

	/**
	 * @param nfc
	 * @return true se a nota estiver cancelada
	 */
	public boolean isNfcCancelada(NotaFiscalConsumidor nfc) {
		if (nfc == null) {
			return false;
		}
		return CodigoRetornoHelper.isCancelado(nfc.getCodigoRetorno());
	}

	/**
	 * @param nfc
	 * @return true se a nota estiver inutilizada
	 */
	public boolean isNfcInutilizada(NotaFiscalConsumidor nfc) {
		if (nfc == null) {
			return false;
		}
		return CodigoRetornoHelper.isInutilizado(nfc.getCodigoRetorno());
	}

	public Image getImagemStatus(NotaFiscalConsumidor nfc) {
		// A null or blank return code gives no status image.
		if (nfc != null && !StringUtils.isBlank(nfc.getCodigoRetorno())) {
			return CodigoRetornoHelper.getImagemCodigoRetorno(nfc.getCodigoRetorno());
		} else {
			return null;
		}
	}

	public String getCodigoMensagemRetorno(NotaFiscalConsumidor nfc) {
		// Returns an empty string when either the code or the message is missing, never a
		// half-filled text.
		if(nfc.getCodigoRetorno() == null || nfc.getMensagemRetorno() == null){
			return "";
		}
		
		return nfc.getCodigoRetorno() + " - " + nfc.getMensagemRetorno();
	}

	public String getCodigoMensagemRetornoJustificativa(NotaFiscalConsumidor nfc) {
		StringBuilder mensagem = new StringBuilder();
		// Both the code and the message must be non-blank. Otherwise the default tooltip is
		// returned instead.
		if (StringUtils.isNotBlank(nfc.getCodigoRetorno()) && StringUtils.isNotBlank(nfc.getMensagemRetorno())) {
			mensagem.append(nfc.getCodigoRetorno()).append(" - ").append(nfc.getMensagemRetorno());
			// Cancellation and inutilization reasons are appended only when present. If both
			// exist, both are appended.
			if (StringUtils.isNotBlank(nfc.getMotivoCancelamento())) {
				mensagem.append(". (Motivo do cancelamento: ").append(nfc.getMotivoCancelamento()).append(")");
			}
			if (StringUtils.isNotBlank(nfc.getMotivoInutilizacao())) {
				mensagem.append(". (Motivo da inutilização: ").append(nfc.getMotivoInutilizacao()).append(")");
			}
		} else {
			return getDefaultToolTipText();
		}
		return mensagem.toString();
	}

	public String getCpfCliente(NotaFiscalConsumidor nfc){
		// A null CPF shows as an empty string.
		return nfc.getCpfDestinatario() != null ? FormatterHelper.formatarCpfCnpj(nfc.getCpfDestinatario()) : "";
	}

	public String getTipoEmissao(NotaFiscalConsumidor nfc) {
		return getTipoEmissaoByCodigo(nfc.getTipoEmissao());
	}

	/**
	 * codigo must not be null, since equals is called on it. "1" means normal, "9" means offline
	 * (or SAT when that module is present), and any other value means generic contingency.
	 */
	public String getTipoEmissaoByCodigo(String codigo) {
		if (codigo.equals("1")) {
			return "Normal";
		} else if (codigo.equals("9")) {
			if(ModuloHelper.containsCupomFiscalSAT()){
				return "Contingência SAT";
			}
			return "Contingência off-line";
		} else {
			return "Contingência";
		}
	}

	public String getTipoEmissaoToolTip(NotaFiscalConsumidor nfc) {
		if (nfc.getTipoEmissao().equals("1")) {
			return "Transmissão Normal";
		} else if (nfc.getTipoEmissao().equals("9")) {
			StringBuilder descricao = new StringBuilder("Transmissão em Contingência off-line");
			// The 24h warning is shown only while the note has no return code yet.
			if (nfc.getCodigoRetorno() == null) {
				descricao.append(". A nota deverá ser transmitida para SEFAZ em no máximo 24h");
			}
			return descricao.toString();
		} else {
			return "Transmissão em Contingência";
		}
	}

	public String getLote(NotaFiscalConsumidor nfc) {
		// Shows the batch return only when the batch has a non-blank code.
		if(nfc != null && nfc.getLote() != null && StringUtils.isNotBlank(nfc.getLote().getCodigoRetorno())){
			return nfc.getLote().getCodigoRetorno() + " - " + nfc.getLote().getMensagemRetorno();
		}
		return "";
	}

	public String getValorTotalToolTip(NotaFiscalConsumidor nfc) {
		// The total is formatted as Brazilian currency, for example 10.5 gives "R$ 10,50".
		StringBuilder descricaoValor = new StringBuilder(DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(nfc.getValorTotalNota()));

		// The item total and discount breakdown is added only for a positive discount.
		// valorDesconto must not be null.
		if (nfc.getValorDesconto().compareTo(BigDecimal.ZERO) > 0) {
			descricaoValor.append(" (")
					.append(new StringBuilder("Total dos Itens: ").append(DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(nfc.getValorTotal())).toString())
					.append(new StringBuilder(". Total de Descontos: ").append(DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(nfc.getValorDesconto())).toString())
					.append(")");
		}
		return descricaoValor.toString();
	}
}
