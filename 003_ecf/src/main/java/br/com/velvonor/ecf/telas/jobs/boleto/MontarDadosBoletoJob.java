/*
 * Background job that turns each given receivable or payable entry into a newly generated boleto,
 * saves it and links it to the entry. Each pass fills a draft BoletoGerado from the entry and the
 * fixed job inputs, builds the printable Boleto with the account's current nosso número, rebuilds
 * and saves the entity, then saves the account with its sequence advanced by one. Any boleto the
 * entry already had is saved with a write-off request status before the entry is relinked. Callers
 * schedule the job and read the built boletos through getBoletosProcessados after run completes.
 */
package br.com.velvonor.ecf.telas.jobs.boleto;

import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.ecf.aplicacao.services.BoletoGeradoService;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.BoletoGeradoViewModel;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class MontarDadosBoletoJob extends Job{
	private List<ContaPagarReceber> contasagarReceber;
	private Conta contaCorrente;
	private String instrucoes1;
	private String instrucoes2;
	private String instrucoes3;
	private String instrucoes4;
	private String instrucoes5;
	private String instrucoes6;
	private String instrucoes7;
	private String instrucoes8;
	private String instrucoes9;
	private Date dataDocumento;
	/**
	 * Starts empty, so getBoletosProcessados returns an empty array if called before run.
	 */
	private ArrayList<Boleto> boletosParaGerar = Lists.newArrayList();

	public MontarDadosBoletoJob(String name, Conta contaCorrente,
			List<ContaPagarReceber> contasagarReceber, String instrucoes1,
			String instrucoes2, String instrucoes3, String instrucoes4,
			String instrucoes5, String instrucoes6, String instrucoes7,
			String instrucoes8, String instrucoes9 , Date dataDocumento) {
		super(name);

		this.contasagarReceber = contasagarReceber;
		this.contaCorrente = contaCorrente;
		this.instrucoes1 = instrucoes1;
		this.instrucoes2 = instrucoes2;
		this.instrucoes3 = instrucoes3;
		this.instrucoes4 = instrucoes4;
		this.instrucoes5 = instrucoes5;
		this.instrucoes6 = instrucoes6;
		this.instrucoes7 = instrucoes7;
		this.instrucoes8 = instrucoes8;
		this.instrucoes9 = instrucoes9;
		this.dataDocumento = dataDocumento;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Total work is the entry count times 1.1, truncated; for example, 10 entries give 11
		// units while the loop reports one unit per entry.
		monitor.beginTask("Gerar Boletos...", (int)(contasagarReceber.size() * 1.1));
		
		// Reset on each run so that a rerun does not keep boletos from an earlier run.
		boletosParaGerar = Lists.newArrayList();
		
		// A single service instance serves as the holder of the boleto being built, and each
		// iteration replaces its BoletoGerado first.
		BoletoGeradoService boletoGeradoService = new BoletoGeradoService();
		for (ContaPagarReceber contaPagRec : contasagarReceber) {
			boletoGeradoService.setBoletoGerado(new BoletoGerado());
			boletoGeradoService.getBoletoGerado().setValorBoleto(contaPagRec.getValor());
			boletoGeradoService.getBoletoGerado().setValorDescontos(contaPagRec.getDesconto());
			// Deductions and additions start at zero, while discount and fine come from the entry.
			boletoGeradoService.getBoletoGerado().setValorDeducoes(BigDecimal.ZERO);
			boletoGeradoService.getBoletoGerado().setValorMulta(contaPagRec.getMulta());
			boletoGeradoService.getBoletoGerado().setValorAcrescimos(BigDecimal.ZERO);
			boletoGeradoService.getBoletoGerado().setContaPagarReceber(contaPagRec);
			boletoGeradoService.getBoletoGerado().setDataVencimento(contaPagRec.getDataVencimento());
			boletoGeradoService.getBoletoGerado().setContaCorrente(contaCorrente);
			boletoGeradoService.getBoletoGerado().setInstrucoes1(instrucoes1);
			boletoGeradoService.getBoletoGerado().setInstrucoes2(instrucoes2);
			boletoGeradoService.getBoletoGerado().setInstrucoes3(instrucoes3);
			boletoGeradoService.getBoletoGerado().setInstrucoes4(instrucoes4);
			boletoGeradoService.getBoletoGerado().setInstrucoes5(instrucoes5);
			boletoGeradoService.getBoletoGerado().setInstrucoes6(instrucoes6);
			boletoGeradoService.getBoletoGerado().setInstrucoes7(instrucoes7);
			boletoGeradoService.getBoletoGerado().setInstrucoes8(instrucoes8);
			boletoGeradoService.getBoletoGerado().setInstrucoes9(instrucoes9);
			boletoGeradoService.getBoletoGerado().setDataDocumento(dataDocumento);

			// Fetched inside the loop, so each entry sees the sequence that the previous iteration
			// saved.
			String ultimoNossoNumero =  new ContaService().nossoNumeroAtualizado(contaCorrente);

			Boleto boleto = new BoletoGeradoViewModel().criarBoletoFromBoletoGerado(boletoGeradoService.getBoletoGerado(), boletoGeradoService.getBoletoGerado().getCliFor(), boletoGeradoService.getBoletoGerado().getEmpresa(),boletoGeradoService.getBoletoGerado().getNumeroDocumento().toString(),ultimoNossoNumero);
			
			// The draft is replaced by an entity rebuilt from the Boleto, taking client/supplier
			// and company from the entry and the account.
			boletoGeradoService.setBoletoGerado(new BoletoGeradoViewModel().criarBoletoGerado(boleto, boletoGeradoService.getBoletoGerado().getContaPagarReceber().getClienteFornecedor(), boletoGeradoService.getBoletoGerado().getContaCorrente(), boletoGeradoService.getBoletoGerado().getContaPagarReceber(),boletoGeradoService.getBoletoGerado().getContaCorrente().getEmpresa()));

			new BoletoGeradoService().salvar(boletoGeradoService.getBoletoGerado());
			// Stored as the text of the number plus one; for example, "00045" becomes 45 + 1 =
			// "46", so leading zeros are dropped. A non-numeric value throws here, after this
			// boleto has already been saved.
			contaCorrente.setSequenciaNossoNumero(new StringBuilder().append(Long.parseLong(ultimoNossoNumero)+1).toString());
			new ContaService().salvar(contaCorrente);
			
			// Switches to the entry instance held by the rebuilt boleto, so the old-boleto check
			// and the final save act on that object.
			contaPagRec = boletoGeradoService.getBoletoGerado().getContaPagarReceber();
			
			// Boleto previously issued for this account is marked for write-off
			if (contaPagRec.getBoletoGerado() != null){
				BoletoGerado boletoGeradoAntigo =  contaPagRec.getBoletoGerado();
				boletoGeradoAntigo.setStatus(CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA);
				new BoletoGeradoService().salvar(boletoGeradoAntigo);
			}
			
			// The relink comes after the old boleto was read and saved; otherwise the reference to
			// it would be overwritten first.
			contaPagRec.setBoletoGerado(boletoGeradoService.getBoletoGerado());
			
			new ContaPagarReceberService().salvar(contaPagRec);
	  boletosParaGerar.add(boleto);
			monitor.worked(1);
		}
	    
		return Status.OK_STATUS;
	}
	
	/**
	 * Builds a new array from the current list, so it reflects only what run has added so far.
	 */
	public Boleto[] getBoletosProcessados() {
	    return boletosParaGerar.toArray(new Boleto[boletosParaGerar.size()]);
	}
}
