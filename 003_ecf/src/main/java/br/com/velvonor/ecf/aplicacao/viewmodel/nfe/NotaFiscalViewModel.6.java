package br.com.velvonor.ecf.aplicacao.viewmodel.nfe;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.NotaFiscalDanfeCommand;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.DuplicataNotaService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalService;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.HistoricoContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.TipoAlteracaoContaPagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ParcelamentoPagamentoNf;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.MovimentacaoPagamentoOutroEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;

import com.google.common.collect.Lists;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import org.apache.log4j.Logger;

public class NotaFiscalViewModel extends NotaFiscalService{

	private static Logger log = Logger.getLogger(NotaFiscalViewModel.class);
	
	
	private ContaPagarReceberViewModel contaViewModel;
	
	private Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
	
	/**
	 * Se a nota NÃO foi provisionada, provisiona (salva) as contas.
	 *
	 */
	public void gerarContasNota(){
		//SE JÁ FORAM PROVISIONADOS, NÃO PROVISIONA
		if(notaFiscal.getProvisionada() || notaFiscal.isContabil()) return;
		
		// Change is folded into the payment before the loop below reads the payment forms, so the
		// accounts and settlements see the amounts net of change.
		FormaPagamentoViewModel.lancarValorTrocoNoPagamento(notaFiscal, notaFiscal.getValorTroco());
		
		//SE TEM DUPLICATA PROVISIONA
		if(!notaFiscal.getDuplicatas().isEmpty()){
			
			// The preference is compared with == true, so a null flag would throw on unboxing;
			// when the preference row itself is absent the user is asked instead.
			if(pref != null && pref.getProvisaoAutomaticaDuplicata()== true){
				
				provisionarDuplicata();
				
			}else{
				//2 INDICA QUE O USUÁRIO CONFIRMOU
				if(MessageHelper.openQuestionYesNo("Deseja provisionar as duplicatas geradas na nota?") == 2){
					provisionarDuplicata();
				}
			}
			
			// Every duplicate is marked active and saved whether or not the user agreed to
			// provision, so declining only skips the account entries, not the duplicates
			// themselves.
			for(DuplicataNota duplicata : notaFiscal.getDuplicatas()){
				
				DuplicataNotaService duplicataService= new DuplicataNotaService();
				
				duplicata.setAtiva(true);
				
				duplicataService.setDuplicata(duplicata);
				duplicataService.saveOrUpdate();
				
			}
		}
		
		for(FormaPagamentoNF pgto : notaFiscal.getFormasPagamento()){

			//SEM PAGAMENTO, OUTROS SEM MOVIMENTAÇÃO E DUPLICATA NÃO GERAM CONTAS AQUI
			if((pgto.getForma().equals(FormaPagamentoEnum.SEM_PAGAMENTO)) 
					|| (pgto.getForma().equals(FormaPagamentoEnum.OUTROS) && pgto.getMovimentacaoOutro().equals(MovimentacaoPagamentoOutroEnum.NAO_MOVIMENTAR)) 
					|| pgto.getForma().equals(FormaPagamentoEnum.DUPLICATA) ){
				
				continue;
			}
			
			// A payment whose movement was already generated creates no account here, but a VALE
			// payment still falls through to the voucher printing below.
			if(!pgto.isMovimentacaoGerada()){
				//SE PGTO POSSUI PARCELAS E NÃO É CLIENTE CREDITO, GERO CONTAS POR PARCELAS
				if(pgto.getParcelas() != null && !pgto.getParcelas().isEmpty() && !pgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)){
					provisionarContaPagarReceberPorParcela(pgto);
					//SE PGTO NÃO POSSUI PARCELAS
				}else{
					// VALE is settled elsewhere, so like client credit it is excluded from
					// baixarContas.
					if (!pgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE) && !pgto.getForma().equals(FormaPagamentoEnum.VALE) ) {
						baixarContaPagarReceber(pgto);
					}
				}
			}
			
			//SE O PAGAMENTO FOR VALE COM VALE TROCO, IMPRIMO O COMPROVANTE DO VALE
			if(pgto.getForma().equals(FormaPagamentoEnum.VALE) && pgto.getVale() != null && pgto.getVale().getValeTroco() != null){
				new MovimentacaoCreditoEntradaViewModel().imprimirValeCliente(pgto.getVale().getValeTroco(),true);
			}
			
		}
		
		
	}
	
	
	/**
	 * Gera um conta pagar receber (Nf-e) alterando o status de provisão da nota, mas vinculando ela ao contas a pagar/receber 
	 */
	@Deprecated
	public void provisionarContaPagarReceber(FormaPagamentoNF pgto){
		
		contaViewModel = new ContaPagarReceberViewModel();
		
		Natureza natureza = null;
		GrupoDespesaReceita grupo = null;
		
		//Pegando a natureza padrão da nota, ou deixa o usuário selecionar.
		if(  pref != null && pref.getNaturezaPadraoNota() != null){
			
			natureza = pref.getNaturezaPadraoNota();
			
		}else{
			
			Natureza naturezaSelecionada = DialogHelper.openNaturezaSelectionDialog();
			
			// Cancelling either dialog returns before any account is created, leaving the note
			// unprovisioned.
			if(naturezaSelecionada == null) return;
			
			natureza = naturezaSelecionada;
		}
		
		
		
		//Setando o grupo padrão da nota, ou deixa o usuário selecionar.
		if(  pref != null && pref.getNaturezaPadraoNota() != null){
			
			grupo = pref.getGrupo();
			
		}else{
			
			GrupoDespesaReceita grupoSelecionado = DialogHelper.openGrupoDespesaReceitaSelectionDialog();
			
			if(grupoSelecionado == null) return;
			
			grupo = grupoSelecionado;
		}
		
		
		
		List<ContaPagarReceber> contas  =  Lists.newArrayList();

		//Criando várias conta da forma de pgto de acordo com a quantidade de parcelas lançadas na mesma
		for(ParcelamentoPagamentoNf parcela : pgto.getParcelas()){

			ContaPagarReceber contaPagarReceber = new ContaPagarReceber();
			
			// Only card and PIX payments get a settlement account, taken from the card machine;
			// for these forms getMaquinaCartao must be set or this line throws.
			contaPagarReceber.setContaBaixa(
					pgto.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO) ||
					pgto.getForma().equals(FormaPagamentoEnum.CARTAODEBITO)||
					pgto.getForma().equals(FormaPagamentoEnum.PIX) 	? pgto.getMaquinaCartao().getContaBancaria():null );


			contaPagarReceber.setNatureza(natureza);
			contaPagarReceber.setNotaFiscal(notaFiscal);
			contaPagarReceber.setFormaPagamento(pgto.getForma());
			contaPagarReceber.setDtEmissaoNfe(new Date());
			contaPagarReceber.setNumeroNfe(notaFiscal.getNotaFiscalId().getNumero());			
			contaPagarReceber.setDataVencimento(parcela.getDataVencimento());
			contaPagarReceber.setTipo(PagarReceberEnum.RECEBER);
			contaPagarReceber.setClienteFornecedor(notaFiscal.getDestinatario());
			contaPagarReceber.setEmpresa(EmpresaHelper.getEmpresaLogada());
			contaPagarReceber.setOrigem(new OrigemService().findByDescricao("NF-e"));
			contaPagarReceber.setGrupoDespesaReceita(grupo);
			contaPagarReceber.setObservacao("Conta oriunda da emissão de NF-e");
			contaPagarReceber.setNrParcela(parcela.getNumeroParcela());
			contaPagarReceber.setValor(parcela.getValor());
			// A new document number is requested per parcel, so each account saved in this loop
			// receives its own sequential number.
			contaPagarReceber.setNumeroDocumento(contaViewModel.getProximoNumDocumento());

			//Informação das parcelas para o histórico
			String infoParcelas = new StringBuilder()
					.append(" parcelado em ")
					.append(contaPagarReceber.getNrParcela())
					.append("/")
					.append(pgto.getParcelas().size())
					.append(" parcelas").toString();

			HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagarReceber, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
			historico.setDescricao(
					new StringBuilder("Lançamento de conta oriunda da emissão de NF-e Nº")
					.append(notaFiscal.getNotaFiscalId().getNumero().toString())
					.append(" no valor total de ")
					.append(NumberFormat.getCurrencyInstance().format(contaPagarReceber.getValor()))
					.append(infoParcelas)
							.toString()
			);
			contaPagarReceber.addHistorico(historico);
			
			contaViewModel.salvar(contaPagarReceber);
			
			contas.add(contaPagarReceber);
		}

		log.info("Valor da nota lançado ao contas com sucesso!");
		
		// Promissory notes are printed only for CREDIARIO, after all parcels are saved, so they
		// carry the persisted accounts.
		if(pgto.getForma().equals(FormaPagamentoEnum.CREDIARIO)){
			ParametroImpressaoHelper.imprimirOuVisualizarPromissorias(contas);
		}
	}

	/**
	 * Gera um conta pagar receber (Nf-e) por parcelas, alterando o status de provisão da nota, mas vinculando ela ao contas a pagar/receber 
	 */
	private void provisionarContaPagarReceberPorParcela(FormaPagamentoNF pgto) {
		
		FormaPagamentoViewModel.provisionarContasPorParcela(pgto, pgto.getParcelas());
		
		// Provisioned is set after the accounts are generated; gerarContasNota checks this flag to
		// avoid provisioning twice.
		notaFiscal.setProvisionada(true);
		this.saveOrUpdate();
		
		log.info("Provisão de contas das parcelas da NF-e lançado com sucesso!");
		
	}
	
	
	/**
	 * Baixa as contas do pagamento da NF-e e marca a nota como provisionada
	 */
	private void baixarContaPagarReceber(FormaPagamentoNF pgto) {
		
		FormaPagamentoViewModel.baixarContas(pgto);
		
		notaFiscal.setProvisionada(true);
		this.saveOrUpdate();
		
		log.info("Baixa de contas dos pagamentos da NF-e lançado com sucesso!");
		
	}
	
	
	/**
	 * Insere as duplicatas da nota como contas a pagar/receber e marca a nota como provisionada
	 */
	public void provisionarDuplicata(){
		contaViewModel = new ContaPagarReceberViewModel();
		
		Natureza natureza = null;
		GrupoDespesaReceita grupo = null;
		
		//Setando a natureza padrão da nota, ou deixa o usuário selecionar.
		if(  pref != null && pref.getNaturezaPadraoNota() != null){
			
			natureza = pref.getNaturezaPadraoNota();
			
		}else{
			
			Natureza naturezaSelecionada = DialogHelper.openNaturezaSelectionDialog();
			
			// Cancelling either dialog aborts before any account is saved and before the note is
			// flagged as provisioned.
			if(naturezaSelecionada == null) return;
			
			natureza = naturezaSelecionada;
		}
		
		//Setando o grupo padrão da nota, ou deixa o usuário selecionar.
		if(  pref != null && pref.getNaturezaPadraoNota() != null){
			
			grupo = pref.getGrupo();
			
		}else{
			
			GrupoDespesaReceita grupoSelecionado = DialogHelper.openGrupoDespesaReceitaSelectionDialog();
			
			if(grupoSelecionado == null) return;
			
			grupo = grupoSelecionado;
		}
		
		for(DuplicataNota d : notaFiscal.getDuplicatas()){
			
			ContaPagarReceber contaPagarReceber = new ContaPagarReceber();
			contaPagarReceber.setDuplicataNota(d);
			contaPagarReceber.setNatureza(natureza);
			contaPagarReceber.setNotaFiscal(notaFiscal);
			contaPagarReceber.setFormaPagamento(FormaPagamentoEnum.DUPLICATA);
			contaPagarReceber.setDataVencimento(d.getDataVencimento());
			contaPagarReceber.setDtEmissaoNfe(notaFiscal.getDataEmissao());
			contaPagarReceber.setNumeroNfe(notaFiscal.getNotaFiscalId().getNumero());
			// The receivable or payable type follows the note's billing type code instead of being
			// fixed to RECEBER.
			contaPagarReceber.setTipo(PagarReceberEnum.findByCodigo(notaFiscal.getNotaFiscalId().getTipoFaturamento()));
			contaPagarReceber.setClienteFornecedor(notaFiscal.getDestinatario());
			contaPagarReceber.setEmpresa(EmpresaHelper.getEmpresaLogada());
			contaPagarReceber.setOrigem(new OrigemService().findByDescricao("NF-e"));
			// A null group falls back to the group stored on the note.
			contaPagarReceber.setGrupoDespesaReceita(grupo != null ? grupo : notaFiscal.getGrupo());
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoNota() != null){
				contaPagarReceber.setContaBaixa(PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoNota());
			}
			contaPagarReceber.setObservacao(new StringBuilder()
					.append("Duplicata nº ")
					.append(d.getNumeroDuplicata())
					.append(" oriunda da emissão de NF-e")
					.toString());
			contaPagarReceber.setNrParcela(d.getNumeroParcela());
			contaPagarReceber.setValor(d.getValor());
			contaPagarReceber.setNumeroDocumento(contaViewModel.getProximoNumDocumento());
			
			HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagarReceber, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
			historico.setDescricao(
					new StringBuilder("Lançamento de conta oriunda da Duplicata Nº")
					.append(d.getNumeroDuplicata())
					.append(" da NF-e Nº")
					.append(notaFiscal.getNotaFiscalId().getNumero().toString())
					.append(" no valor total de ")
					.append(NumberFormat.getCurrencyInstance().format(contaPagarReceber.getValor()))
							.toString()
			);
			contaPagarReceber.addHistorico(historico);
			contaViewModel.salvar(contaPagarReceber);
		}
		
		// Set only after every duplicate has been saved, so an exception midway leaves the note
		// unprovisioned.
		notaFiscal.setProvisionada(true);
		saveOrUpdate(notaFiscal);
		
		log.info("As duplicatas foram provisionadas com sucesso");
		NotifierHelper.notifySuccess("Duplicatas provisionadas", "As duplicatas foram provisionadas com sucesso!");
	}

	
	
	
	/**
	 * Retorna a descrição da NF-e vinculada à consignação/devolução informada,
	 * ou null se não houver.
	 * 
	 * @param id
	 * @return
	 */
	public String retornaDocumentoConsignacaoDevolucao(Long id) {
		// A missing document is mapped to an empty string so that the null return below covers
		// both not-found and a blank description.
		String nf = findByConsignacaoDevolucao(id) != null ? findByConsignacaoDevolucao(id).toString() : "";
		
		if(nf != null && !nf.trim().isEmpty()) {
			return new StringBuilder().append("NF-e Nº: ").append(nf).toString();
		}
		
		return null;
		
	}
	
	/**
	 * Gera o DANFE da nota, imprimindo automaticamente conforme os parâmetros de impressão
	 * @param nota
	 */
	public static void gerarDANFE(NotaFiscal nota) {
		try {
			NotaFiscalDanfeCommand command = new NotaFiscalDanfeCommand(nota);
			// Whether it prints or only previews depends on the logged company's print parameters.
			command.setImprimirAutomaticamente(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteNFe());
			command.execute(null);
		} catch (Exception e) {
			// Errors are logged and reported instead of propagated, so callers never see a failure
			// from DANFE generation.
			log.error("ERRO", e);
			envioErrorTaskException(e, "Erro ao gerar DANFE.");
		}
	}
	
	public static void imprimirDANFE(NotaFiscal nota) {
		try {
			
			NotaFiscalDanfeCommand command = new NotaFiscalDanfeCommand(nota);
			command.setImprimirAutomaticamente(true);
			
			log.info("Mandando a DANFE na impressora salva nos parâmetros de impressão");
			
			// Forces the printer saved in the print parameters; the DANFE print group is applied
			// only when one is configured.
			command.setImpressoraPersonalizada(true);
			if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoDanfe() != null) {
				command.setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoDanfe());
			}
			
			command.execute(null);
		} catch (Exception e) {
			log.error("ERRO", e);
			envioErrorTaskException(e, "Erro ao imprimir DANFE.");
		}
	}
	
	public static void visualizarDANFE(NotaFiscal nota) {
		try {
			
			NotaFiscalDanfeCommand command = new NotaFiscalDanfeCommand(nota);
			// Always opens a preview, never sends directly to the printer.
			command.setImprimirAutomaticamente(false);
			
			command.execute(null);
		} catch (Exception e) {
			log.error("ERRO", e);
			envioErrorTaskException(e, "Erro ao visualizar DANFE.");
		}
	}
	
	/**
	 *  RETORNA SE É UMA NOTA DE EXTERIOR
	 * @param nota
	 * @return
	 */
	public static boolean isNotaExterior(NotaFiscal nota) {
		
		//SE UM DOS CADASTROS (EMITENTE OU DESTINATARIO) NÃO ESTIVEREM PREENCHIDOS, NÃO ERA UMA NOTA INTERNACIONAL
		if(nota == null || nota.getEmitente() == null || nota.getDestinatario() == null ) return false;
		
		// The delivery address, when present, takes precedence over the recipient's registered
		// municipality.
		Municipio municipioDest = (nota.getEnderecoDestinatario() != null ? nota.getEnderecoDestinatario().getMunicipio() : nota.getDestinatario().getMunicipio()); 
		
		if(nota.getEmitente().getMunicipio()== null || municipioDest == null ) return false;
		
		// A note counts as foreign when either side's state abbreviation is "EX"; the state of
		// each municipality must be non-null here.
		if(nota.getEmitente().getMunicipio().getEstado().getSigla().equals("EX") || municipioDest.getEstado().getSigla().equals("EX")){
			return true;
		}
		return false;
	}
	
	
	
	public void enviarEmailComXMLNotas(List<NotaFiscal> notasSelecionadas, List<String> listaEmails, String emailDestinatario) {

		enviarXmlPorEmail(notasSelecionadas,listaEmails, emailDestinatario);
		
	}
	
}
