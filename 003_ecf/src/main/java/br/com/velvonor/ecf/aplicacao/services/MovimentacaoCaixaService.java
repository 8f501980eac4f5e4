/*
 * Records cash-register movements for fiscal notes, consumer notes, service notes, coupons,
 * transport documents, purchase notes, bills, bank movements, service orders, returns, vouchers,
 * salaries and customer credit, and also writes reversals of earlier movements. Each generator
 * picks a direction constant from MovimentacaoCaixa, a status code and a payment method, resolves
 * the register (usually the logged user's, via UsuarioHelper), and passes everything positionally
 * to the repository's gerarMovimentacao, filling only the slot for its own document and leaving
 * the others null. Most reversal methods first compare the current register with the origin's: a
 * match yields status "E" and marks the origin, while a mismatch yields status "CA". Some
 * generators also store their result in the shared movimentacao field, which getMovimentacao
 * returns, saveOrUpdate persists and isDirty inspects. The remaining methods pass queries and
 * totals straight to the repository.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixaRepository;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataPagaNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalario;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Typed on MovimentacaoCaixa so that the base service's generic operations and dirty checks work
 * on cash movements.
 */
public class MovimentacaoCaixaService extends VelvonorService<MovimentacaoCaixa> {

    /**
     * Holds the movement that the calling screen is working on. It is written by setMovimentacao
     * and by gerarSangriaSuprimento, gerarEstornoValeSalario, the credit reversal and some
     * reversal branches. saveOrUpdate() persists it and isDirty() checks it, so whatever a
     * generator last stored here is what those two methods act on.
     */
    private MovimentacaoCaixa movimentacao; 
    
    /**
     * The return type is narrowed to MovimentacaoCaixaRepository, which gives every method here
     * direct access to the repository's movement-specific methods without casts.
     */
    @Override
    protected MovimentacaoCaixaRepository getRepository() {
        // Asks the injector for the repository on every call instead of caching an instance, so
        // each generator and query goes through whatever binding the injector currently provides.
        return getInjector().getInstance(MovimentacaoCaixaRepository.class);
    }
    
    /**
     * Persists the held movement field rather than an argument. Callers must set it first, either
     * through setMovimentacao or through a generator that assigns it. Otherwise the field's
     * current content, null included, is what reaches the repository.
     */
    public void saveOrUpdate(){
       getRepository().saveOrUpdate(movimentacao);
    }
    
    /**
     * Saves the given movement and leaves the held field untouched, so a later saveOrUpdate() or
     * isDirty() still refers to the previously held movement.
     */
    public void salvarMovimentacao(MovimentacaoCaixa movimentacao){
        getRepository().saveOrUpdate(movimentacao);
    }
    
    public void delete(MovimentacaoCaixa movimentacao){
        getRepository().delete(movimentacao);
    }
    
    /**
     * The integer flag picks both direction and status. For example, 0 gives an outgoing movement
     * with status "C", while 1 or any other non-zero value gives an incoming one with status "V".
     * The note goes in the second slot, and the register is the logged user's.
     */
    public void gerarMovimentacaoTransmissaoNota(String motivo, Integer tipoFaturamento, BigDecimal valor, NotaFiscal nota, FormaPagamentoEnum formaPagamento){
        // compareTo is called on the Integer itself, so tipoFaturamento must not be null.
        if(tipoFaturamento.compareTo(0) == 0){
            getRepository().gerarMovimentacao(null, nota, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, "C", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null, null, null,formaPagamento,null,null,null,null);
        }else{
            getRepository().gerarMovimentacao(null, nota, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, null, "V", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null, null, null,formaPagamento,null,null,null,null);
        }
    }
    
    /**
     * Uses the same zero/non-zero rule as the NF-e variant to choose the direction, but the status
     * comes from the caller instead of being fixed per branch. The consumer note goes in the third
     * slot.
     */
    public void gerarMovimentacaoTransmissaoNFC(String motivo, Integer tipoFaturamento, String status,BigDecimal valor, NotaFiscalConsumidor nota, FormaPagamentoEnum formaPagamento){
        if(tipoFaturamento.compareTo(0) == 0){
            getRepository().gerarMovimentacao(null, null, nota, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, status, UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null, null, null,formaPagamento,null,null,null,null);
        }else{
            getRepository().gerarMovimentacao(null, null, nota, null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, null, status, UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null, null, null,formaPagamento,null,null,null,null);
        }
    }
    
    /**
     * Always incoming with no direction flag. The service note is passed in the slot after the
     * transport-document slot, with every earlier document slot left null.
     */
    public void gerarMovimentacaoTransmissaoNFS(String motivo, String status, BigDecimal valor, NotaFiscalServico nota, FormaPagamentoEnum formaPagamento){
        getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, null, status, UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null, null, null,formaPagamento,null,nota,null,null);
    }
    
    /**
     * Always incoming. The auxiliary service record occupies its own slot near the end of the
     * argument list, after the service-note slot.
     */
    public void gerarMovimentacaoTransmissaoAuxiliarServico(String motivo, String status, BigDecimal valor, AuxiliarServico auxiliarServico, FormaPagamentoEnum formaPagamento){
        getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, null, status, UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null, null, null,formaPagamento,null,null,auxiliarServico,null);
    }
    
    /**
     * Always incoming, with the coupon in the last slot of the standard argument list.
     */
    public void gerarMovimentacaoTransmissaoCupomFiscal(String motivo, String status, BigDecimal valor, CupomFiscal cupomFiscal, FormaPagamentoEnum formaPagamento){
        getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, null, status, UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null, null, null,formaPagamento,null,null,null,cupomFiscal);
    }
    
    /**
     * This and the other Troco* generators record change given back: always outgoing, always cash,
     * with the register of the logged user. Only the slot of the related document differs between
     * them.
     */
    public void gerarMovimentacaoTrocoNFC(String motivo, String status, BigDecimal valor, NotaFiscalConsumidor nota){
        getRepository().gerarMovimentacao(null, null, nota,null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, status, UsuarioHelper.getCaixaUsuarioLogado(), null,null, null, null, null,null,null,FormaPagamentoEnum.DINHEIRO,null,null,null,null);
    }
    
    /**
     * Same as the consumer-note change, but the document is an NF-e placed in the second slot.
     */
    public void gerarMovimentacaoTrocoNF(String motivo, String status, BigDecimal valor, NotaFiscal nota){
        getRepository().gerarMovimentacao(null, nota, null,null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, status, UsuarioHelper.getCaixaUsuarioLogado(), null,null, null, null, null,null,null,FormaPagamentoEnum.DINHEIRO,null,null,null,null);
    }
    
    /**
     * Change for a service note, which is linked through the same slot used by
     * gerarMovimentacaoTransmissaoNFS.
     */
    public void gerarMovimentacaoTrocoNFS(String motivo, String status, BigDecimal valor, NotaFiscalServico nota){
        getRepository().gerarMovimentacao(null, null, null,null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, status, UsuarioHelper.getCaixaUsuarioLogado(), null,null, null, null, null,null,null,FormaPagamentoEnum.DINHEIRO,null,nota,null,null);
    }
    
    /**
     * Change for an auxiliary service record, sharing its slot with the transmission variant.
     */
    public void gerarMovimentacaoTrocoAuxiliarServico(String motivo, String status, BigDecimal valor, AuxiliarServico auxiliarServico){
        getRepository().gerarMovimentacao(null, null, null,null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, status, UsuarioHelper.getCaixaUsuarioLogado(), null,null, null, null, null,null,null,FormaPagamentoEnum.DINHEIRO,null,null,auxiliarServico,null);
    }
    
    /**
     * Change for a coupon, linked through the coupon slot.
     */
    public void gerarMovimentacaoTrocoCupomFiscal(String motivo, String status, BigDecimal valor, CupomFiscal cupom){
        getRepository().gerarMovimentacao(null, null, null,null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, status, UsuarioHelper.getCaixaUsuarioLogado(), null,null, null, null, null,null,null,FormaPagamentoEnum.DINHEIRO,null,null,null,cupom);
    }
    
    /**
     * Change for a transport document. The Cte goes in the slot right after the payment method.
     */
    public void gerarMovimentacaoTrocoCTE(String motivo, String status, BigDecimal valor, Cte cte){
        getRepository().gerarMovimentacao(null, null, null,null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, status, UsuarioHelper.getCaixaUsuarioLogado(), null,null, null, null, null,null,null,FormaPagamentoEnum.DINHEIRO,cte,null,null,null);
    }
    
    /**
     * Unlike the note transmissions, a transport document always produces an outgoing movement,
     * with the fixed status "V" and a payment method chosen by the caller.
     */
    public void gerarMovimentacaoTransmissaoCte(String motivo,BigDecimal valor,Cte cte, FormaPagamentoEnum forma){
        getRepository().gerarMovimentacao(null, null, null,null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, "V", UsuarioHelper.getCaixaUsuarioLogado(), null,null, null, null, null,null,null,forma,cte,null,null,null);
    }
    
    
    /**
     * Purchase-note entry: outgoing, cash, fixed status "V", with the purchase note in the fourth
     * slot. gerarEstornoNotaCompra later clears that link on reversal.
     */
    public void gerarMovimentacaoEntradaNotaCompra(String motivo, String status, BigDecimal valor, NotaFiscalEntrada nota){
        getRepository().gerarMovimentacao(null, null, null,nota, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, "V", UsuarioHelper.getCaixaUsuarioLogado(), null,null, null, null, null,null,null,FormaPagamentoEnum.DINHEIRO,null,null,null,null);
    }
    
    /**
     * Uses the register passed in instead of the logged user's, so it can post to another
     * register. The caller sets the direction character and status, and the payment method is
     * always cash.
     */
    public void gerarTransferencia(Caixa caixa, String motivo, Character tipoMov, String status, BigDecimal valor) {
        getRepository().gerarMovimentacao(null, null, null,null, tipoMov, valor, motivo, null, status, caixa,null, null, null, null, null,null,null,FormaPagamentoEnum.DINHEIRO,null,null,null,null);
    }
    
    /**
     * Cheque transfers use a separate repository method with a shorter argument list that carries
     * the received cheque. Direction, status and register come from the caller.
     */
    public void gerarTransferenciaChequeRecebido(Caixa caixa, String motivo, Character tipoMov, String status, BigDecimal valor, ChequeRecebido chequeRecebido) {
        getRepository().gerarMovimentacaoChequeRecebido(null, null, tipoMov, valor, motivo, null, status, caixa, null, null, null, chequeRecebido);
    }
    
    /**
     * Posts a paid installment of an NF-e. The installment goes in the first slot and its note,
     * reached through getDuplicata(), goes in the second. duplicataPaga and its installment must
     * be non-null because both are dereferenced before the repository call.
     */
    public void gerarMovimentacaoDuplicataNota(DuplicataPagaNota duplicataPaga, BigDecimal valorMovimentacao, String tipoFaturamento, ContaPagarReceber conta){
        // Exact, case-sensitive match. "Pagar" gives an outgoing movement with status "C". Any
        // other string, for example "Receber" or "pagar", gives an incoming one with status "V". A
        // null tipoFaturamento throws because equals is called on it.
        if(tipoFaturamento.equals("Pagar")){
            // The reason text is built here from the installment number, so callers cannot supply
            // their own reason for installment movements.
            getRepository().gerarMovimentacao(duplicataPaga, duplicataPaga.getDuplicata().getNotaFiscal(), null,null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valorMovimentacao, "Pagamento da duplicata N\u00ba" + duplicataPaga.getDuplicata().getNumeroDuplicata(), null, "C", UsuarioHelper.getCaixaUsuarioLogado(), conta, null, null,null, null, null,null,FormaPagamentoEnum.DINHEIRO,null,null,null,null);
        }else{
            getRepository().gerarMovimentacao(duplicataPaga, duplicataPaga.getDuplicata().getNotaFiscal(), null,null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valorMovimentacao, "Recebimento da duplicata N\u00ba" + duplicataPaga.getDuplicata().getNumeroDuplicata(), null, "V", UsuarioHelper.getCaixaUsuarioLogado(), conta, null, null,null, null,null,null, FormaPagamentoEnum.DINHEIRO,null,null,null,null);
        }
    }
    
    /**
     * Withdrawal or supply: the caller chooses the direction and status, and the payment method is
     * always cash. The saved movement becomes the held one, which the dialogs print as the receipt.
     */
    public void gerarSangriaSuprimento(Character tipoMovimentacao, String status, BigDecimal valor, String motivo){
        movimentacao = getRepository().gerarMovimentacao(null, null, null,null, tipoMovimentacao, valor, motivo, null, status, UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null,null,null,FormaPagamentoEnum.DINHEIRO,null,null,null,null);
    }
    
    /**
     * Records a sale movement linked to the AuxiliarVenda record. Both the direction character and
     * the payment method come from the caller, and the register is the logged user's.
     */
    public void gerarVenda(String status, BigDecimal valor, String motivo, Character tipoMov, AuxiliarVenda auxiliarVenda, FormaPagamentoEnum forma) {
        getRepository().gerarMovimentacao(null, null, null, null, tipoMov, valor, motivo, null, status, UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, auxiliarVenda, null,null,null,forma,null,null,null,null);
    }
    
    /**
     * Uses the longer overload that takes an explicit date, set here to the current moment, plus
     * voucher and salary slots. The register is the one passed in, not the logged user's, and the
     * payment method is fixed to cash.
     */
    public void gerarValeSalario(String status, BigDecimal valor, String motivo, Character tipoMov, Vale vale, LancamentoSalario salario, Caixa caixa, ContaPagarReceber contaPagarReceber) {
        getRepository().gerarMovimentacao(null, null, null, null, tipoMov, valor, motivo, null, status, caixa, contaPagarReceber, null, null, new Date(), vale, salario,null,null,null,null,FormaPagamentoEnum.DINHEIRO,null,null,null,null);
    }
    
    /**
     * Reverses a voucher or salary movement: always incoming, status "E", timestamped now, on the
     * logged user's register with no comparison against the origin's register. The new movement
     * becomes the held one.
     */
    public void gerarEstornoValeSalario(MovimentacaoCaixa movimentacaoOrigem, String motivo, BigDecimal valor,  Vale vale ,LancamentoSalario salario) {
        movimentacao = getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, null, "E", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, new Date(), vale, salario,null,null,null,null,FormaPagamentoEnum.DINHEIRO,null,null,null,null);
        // The origin is optional here. Without it the reversal is still recorded, but nothing
        // points back to it.
        if(movimentacaoOrigem != null){
                movimentacaoOrigem.setStatus("E");
                movimentacaoOrigem.setMovimentacaoExtorno(movimentacao);
                getRepository().saveOrUpdate(movimentacaoOrigem);
        }
    }
    
    
    /**
     * Pattern shared by most Estorno* methods: a null origin makes the call a no-op. On the same
     * register, the reversal gets status "E", becomes the held movement, and the origin is marked
     * "E" and linked to it. On a different register, the reversal gets status "CA" and keeps the
     * origin's payment method.
     */
    public void gerarEstornoNF(DuplicataPagaNota duplicataNota, MovimentacaoCaixa movimentacaoOrigem, String motivo, Integer tipoFaturamento, BigDecimal valor, NotaFiscal nota){
        // Returning early means that without an origin no reversal movement is written at all.
        if(movimentacaoOrigem == null){
            return;
        }
        // Must be non-null, because equals is invoked on it. The comparison relies on Caixa's
        // equals.
        Caixa caixaAtual = UsuarioHelper.getCaixaUsuarioLogado();
        if (caixaAtual.equals(movimentacaoOrigem.getCaixa())) {
            // Direction comes from the billing flag, not from the origin's type. A flag of 0,
            // which created an outgoing movement at transmission, is undone with an incoming one,
            // and any other value is undone with an outgoing one.
            if (tipoFaturamento.compareTo(0) == 0) {
                movimentacao = getRepository().gerarMovimentacao(duplicataNota, nota, null, null,MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, movimentacaoOrigem, "E", caixaAtual, null, null, null, null, null,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            } else {
                movimentacao = getRepository().gerarMovimentacao(duplicataNota, nota, null, null,MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "E", caixaAtual, null, null, null, null, null,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            }
            // Setting status "E" on the origin and linking the reversal before saving keeps the
            // pair connected in both directions. The reversal itself already references the origin
            // through the eighth slot.
            movimentacaoOrigem.setStatus("E");
            movimentacaoOrigem.setMovimentacaoExtorno(movimentacao);
            
            getRepository().saveOrUpdate(movimentacaoOrigem);
        } else {
            if (tipoFaturamento.compareTo(0) == 0) {
                getRepository().gerarMovimentacao(duplicataNota, nota, null, null,MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, movimentacaoOrigem, "CA", caixaAtual, null, null, null, null, null,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            } else {
                getRepository().gerarMovimentacao(duplicataNota, nota, null, null,MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "CA", caixaAtual, null, null, null, null, null,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            }
        }
    }
    
    /**
     * Unlike the NF-e reversal, the direction is read from the origin: an outgoing origin gets an
     * incoming reversal and vice versa. The consumer note is carried on the new movement.
     */
    public void gerarEstornoNFC(MovimentacaoCaixa movimentacaoOrigem, String motivo, Integer tipoFaturamento, BigDecimal valor, NotaFiscalConsumidor nota){
        if(movimentacaoOrigem == null){
            return;
        }
        Caixa caixaAtual = UsuarioHelper.getCaixaUsuarioLogado();
        if (caixaAtual.equals(movimentacaoOrigem.getCaixa())) {
            if (movimentacaoOrigem.getTipoMovimentacao().equals(MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA)) {
                movimentacao = getRepository().gerarMovimentacao(null, null, nota, null,MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, movimentacaoOrigem, "E", caixaAtual, null, null, null, null, null,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            } else {
                movimentacao = getRepository().gerarMovimentacao(null, null, nota, null,MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "E", caixaAtual, null, null, null, null, null,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            }
            movimentacaoOrigem.setStatus("E");
            movimentacaoOrigem.setMovimentacaoExtorno(movimentacao);
            
            getRepository().saveOrUpdate(movimentacaoOrigem);
        } else {
            if (movimentacaoOrigem.getTipoMovimentacao().equals(MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA)) {
                movimentacao = getRepository().gerarMovimentacao(null, null, nota, null,MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, movimentacaoOrigem, "CA", caixaAtual, null, null, null, null, null,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            } else {
                movimentacao = getRepository().gerarMovimentacao(null, null, nota, null,MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "CA", caixaAtual, null, null, null, null, null,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            }
            movimentacaoOrigem.setMovimentacaoExtorno(movimentacao);
            getRepository().saveOrUpdate(movimentacaoOrigem);
        }
    }
    
    /**
     * Service-note reversals are always outgoing, whatever the origin's direction. Only the
     * same-register branch marks and links the origin and updates the held field.
     */
    public void gerarEstornoNFS(MovimentacaoCaixa movimentacaoOrigem, String motivo, BigDecimal valor, NotaFiscalServico nfs){
        if(movimentacaoOrigem == null){
            return;
        }
        Caixa caixaAtual = UsuarioHelper.getCaixaUsuarioLogado();
        if(caixaAtual.equals(movimentacaoOrigem.getCaixa())){
            movimentacao = getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "E", caixaAtual,null, null, null, null, null,null,null,movimentacaoOrigem.getFormaPagamento(),null,nfs,null,null);
            movimentacaoOrigem.setStatus("E");
            movimentacaoOrigem.setMovimentacaoExtorno(movimentacao);
            getRepository().saveOrUpdate(movimentacaoOrigem);
        }else{
            getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "CA", caixaAtual,null, null, null, null, null,null,null,movimentacaoOrigem.getFormaPagamento(),null,nfs,null,null);
        }
    }
    
    /**
     * Always outgoing, like the service-note reversal.
     */
    public void gerarEstornoAuxiliarServico(MovimentacaoCaixa movimentacaoOrigem, String motivo, BigDecimal valor, AuxiliarServico auxiliarServico){
        if(movimentacaoOrigem == null){
            return;
        }
        Caixa caixaAtual = UsuarioHelper.getCaixaUsuarioLogado();
        if(caixaAtual.equals(movimentacaoOrigem.getCaixa())){
            movimentacao = getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "E", caixaAtual,null, null, null, null, null,null,null,movimentacaoOrigem.getFormaPagamento(),null,null,auxiliarServico,null);
            movimentacaoOrigem.setStatus("E");
            movimentacaoOrigem.setMovimentacaoExtorno(movimentacao);
            getRepository().saveOrUpdate(movimentacaoOrigem);
        }else{
            // On a different register the payment method is fixed to cash instead of being copied
            // from the origin, and the origin is neither marked nor linked.
            getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "CA", caixaAtual,null, null, null, null, null,null,null,FormaPagamentoEnum.DINHEIRO,null,null,auxiliarServico,null);
        }
    }
    
    /**
     * The movimentacao declared inside each branch is a local variable that shadows the field, so
     * the held movement is not changed by a transport-document reversal.
     */
    public void gerarEstornoCte(MovimentacaoCaixa movimentacaoOrigem, String motivo, BigDecimal valor, Cte cte){
        if(movimentacaoOrigem == null){
            return;
        }
        Caixa caixaAtual = UsuarioHelper.getCaixaUsuarioLogado();
        if(caixaAtual.equals(movimentacaoOrigem.getCaixa())){
            MovimentacaoCaixa movimentacao = getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "E", caixaAtual,null, null, null, null, null,null,null,movimentacaoOrigem.getFormaPagamento(),cte,null,null,null);
            movimentacaoOrigem.setStatus("E");
            movimentacaoOrigem.setMovimentacaoExtorno(movimentacao);
            getRepository().saveOrUpdate(movimentacaoOrigem);
        }else{
            // The cross-register branch uses cash as the payment method and still links the origin
            // to the new movement, leaving its status as it was.
            MovimentacaoCaixa movimentacao = getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "CA", caixaAtual,null, null, null, null, null,null,null,FormaPagamentoEnum.DINHEIRO,cte,null,null,null);
            movimentacaoOrigem.setMovimentacaoExtorno(movimentacao);
            getRepository().saveOrUpdate(movimentacaoOrigem);
        }
    }
    
    /**
     * Purchase-note reversals skip the register comparison: they always post an incoming "E"
     * movement on the logged user's register, copying the origin's payment method.
     */
    public void gerarEstornoNotaCompra(MovimentacaoCaixa movimentacaoOrigem, String motivo, BigDecimal valor){
        if(movimentacaoOrigem == null){
            return;
        }
        MovimentacaoCaixa movimentacao = getRepository().gerarMovimentacao(null, null, null,null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, movimentacaoOrigem, "E", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null,null,null,null,null,movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
        // Detaching the purchase note from the origin stops a lookup by that note from finding
        // this origin afterwards. Status and link are then set and saved in the same step.
        movimentacaoOrigem.setNotaCompra(null);
        movimentacaoOrigem.setStatus("E");
        movimentacaoOrigem.setMovimentacaoExtorno(movimentacao);
        getRepository().saveOrUpdate(movimentacaoOrigem);

    }
    /**
     * Generic reversal that carries over the installment, bill, bank movement, grouped bills and
     * sale record given by the caller, and always uses cash.
     */
    public void gerarEstornoEcf(DuplicataPagaNota duplicata, MovimentacaoCaixa movimentacaoOrigem,String motivo,BigDecimal valor, AuxiliarVenda auxiliar, ContaPagarReceber conta, MovimentacaoBancaria movBancaria, ContasAgrupadas contasAgrupadas) {
        if(movimentacaoOrigem == null){
            return;
        }

        Character tipo = null;
        // Compares with the literal characters 'E' and 'S' rather than the class constants. An
        // origin typed 'E' is reversed with 'S', and every other type, null excepted, is reversed
        // with 'E'. A null type throws here.
        if (movimentacaoOrigem.getTipoMovimentacao().equals('E')) {
            tipo = 'S';
        } else {
            tipo = 'E';
        }
        Caixa caixaAtual = UsuarioHelper.getCaixaUsuarioLogado();

        if (caixaAtual.equals(movimentacaoOrigem.getCaixa())) {
            movimentacao = getRepository().gerarMovimentacao(duplicata, null,null, null, tipo, valor, motivo, movimentacaoOrigem, "E", caixaAtual, conta, movBancaria, contasAgrupadas, auxiliar, null, null,null, FormaPagamentoEnum.DINHEIRO,null,null,null,null);
            movimentacaoOrigem.setStatus("E");
            movimentacaoOrigem.setMovimentacaoExtorno(movimentacao);
            getRepository().saveOrUpdate(movimentacaoOrigem);
        } else {
            // On a different register the reversal still becomes the held movement and is linked
            // from the origin, but the origin keeps its status.
            movimentacao = getRepository().gerarMovimentacao(duplicata, null,null, null, tipo, valor, motivo, movimentacaoOrigem, "CA", caixaAtual, conta, movBancaria, contasAgrupadas, auxiliar, null, null,null, FormaPagamentoEnum.DINHEIRO,null,null,null,null);
            movimentacaoOrigem.setMovimentacaoExtorno(movimentacao);
            getRepository().saveOrUpdate(movimentacaoOrigem);
        }
    }
    
    /**
     * Takes a bank movement, not a cash movement, and finds the cash movement that was recorded
     * for it. If none exists, nothing happens.
     */
    public void gerarEstornoMovimentacaoBancaria(MovimentacaoBancaria movimentacaoOrigem, String motivo, BigDecimal valor){
        if(movimentacaoOrigem == null){
            return;
        }
        // The cash record found here is the one whose direction is inverted and whose status and
        // link are updated below, while the bank movement is carried on the reversal's bank slot.
        MovimentacaoCaixa movimentacaoCaixa = getRepository().findByMovimentacaoBancaria(movimentacaoOrigem);
        if(movimentacaoCaixa == null){
            return;
        }
        
        Caixa caixaAtual = UsuarioHelper.getCaixaUsuarioLogado();
        if (caixaAtual.equals(movimentacaoCaixa.getCaixa())) {
            if (movimentacaoCaixa.getTipoMovimentacao().equals(MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA)) {
                // The payment method comes from the bank movement rather than from the cash record
                // being reversed.
                movimentacao = getRepository().gerarMovimentacao(null, null, null, null,MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, movimentacaoCaixa, "E", caixaAtual, null, movimentacaoOrigem, null, null, null,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            } else {
                movimentacao = getRepository().gerarMovimentacao(null, null, null, null,MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoCaixa, "E", caixaAtual, null, movimentacaoOrigem, null, null, null,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            }
            movimentacaoCaixa.setStatus("E");
            movimentacaoCaixa.setMovimentacaoExtorno(movimentacao);
            getRepository().saveOrUpdate(movimentacaoCaixa);
        } else {
            if (movimentacaoCaixa.getTipoMovimentacao().equals(MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA)) {
                movimentacao = getRepository().gerarMovimentacao(null, null, null, null,MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, movimentacaoCaixa, "CA", caixaAtual, null, movimentacaoOrigem, null, null, null,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            } else {
                movimentacao = getRepository().gerarMovimentacao(null, null, null, null,MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoCaixa, "CA", caixaAtual, null, movimentacaoOrigem, null, null, null,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            }
            // As in the other cross-register branches, the cash record is linked to the reversal
            // and saved without a status change.
            movimentacaoCaixa.setMovimentacaoExtorno(movimentacao);
            getRepository().saveOrUpdate(movimentacaoCaixa);
        }
    }   
           
    /**
     * Change paid out on settling a bill: outgoing, cash, status "TR", dated now through the
     * overload with an explicit date slot.
     */
    public void gerarMovimentacaoPagarTroco(String motivo, BigDecimal valor, ContaPagarReceber contaPagar, ContasAgrupadas contasAgrupadas){
        getRepository().gerarMovimentacao(null, null, null,null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, "TR", UsuarioHelper.getCaixaUsuarioLogado(), contaPagar, null, contasAgrupadas, new Date(), null, null,null,null,null,null,FormaPagamentoEnum.DINHEIRO,null,null,null,null);
    }
    
    /**
     * Change received on a bill. Unlike the paid-change method, the date comes from the documents
     * instead of the clock.
     */
    public void gerarMovimentacaoReceberTroco(String motivo, BigDecimal valor, ContaPagarReceber contaPagar, ContasAgrupadas contasAgrupadas){
        // Uses the single bill's payment date when a bill is given, and otherwise the grouped
        // bills' settlement date. Passing both as null therefore throws. No time adjustment is
        // applied here, unlike gerarMovimentacaoContaPagar.
        getRepository().gerarMovimentacao(null, null, null,null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, null, "TR", UsuarioHelper.getCaixaUsuarioLogado(), contaPagar, null, contasAgrupadas, contaPagar!=null ? contaPagar.getDataPagamento() : contasAgrupadas.getDataBaixa(), null, null,null,null,null,null,FormaPagamentoEnum.DINHEIRO,null,null,null,null);
    }
    
        /**
         * Defaults the date to now, then replaces it with the payment date of the single bill or,
         * failing that, the settlement date of the grouped bills, each passed through
         * DateHelper.adicionarHoraAtual. The movement is outgoing with status "C".
         */
        public void gerarMovimentacaoContaPagar(String motivo, BigDecimal valor, ContaPagarReceber contaPagar, ContasAgrupadas contasAgrupadas, FormaPagamentoEnum formaPagamento){
        Date dataMov = new Date();
        // The single bill wins when both are given, so the grouped date is ignored in that case.
        if(contaPagar != null){
            dataMov = DateHelper.adicionarHoraAtual(contaPagar.getDataPagamento());
        }else if(contasAgrupadas != null){
            dataMov = DateHelper.adicionarHoraAtual(contasAgrupadas.getDataBaixa());
        }
        getRepository().gerarMovimentacao(null, null, null,null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, "C", UsuarioHelper.getCaixaUsuarioLogado(), contaPagar, null, contasAgrupadas, dataMov, null, null,null,null,null,null,formaPagamento,null,null,null,null);
    }
    
    /**
     * Same outgoing "C" movement, but the caller supplies the date and no helper adjustment is
     * applied.
     */
    public void gerarMovimentacaoContaPagar(String motivo, BigDecimal valor,Date dataMov, ContaPagarReceber contaPagar, ContasAgrupadas contasAgrupadas, FormaPagamentoEnum formaPagamento){
        getRepository().gerarMovimentacao(null, null, null,null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, "C", UsuarioHelper.getCaixaUsuarioLogado(), contaPagar, null, contasAgrupadas, dataMov, null, null,null,null,null,null,formaPagamento,null,null,null,null);
    }
    
    /**
     * Incoming counterpart of gerarMovimentacaoContaPagar: the date is derived the same way and
     * adjusted through DateHelper, and the status is fixed to "V".
     */
    public void gerarMovimentacaoContaReceber(String motivo, BigDecimal valor, ContaPagarReceber contaReceber, ContasAgrupadas contasAgrupadas, FormaPagamentoEnum formaPagamento){
        Date dataMov = new Date();
        if(contaReceber != null){
            dataMov = DateHelper.adicionarHoraAtual(contaReceber.getDataPagamento());
        }else if(contasAgrupadas != null){
            dataMov = DateHelper.adicionarHoraAtual(contasAgrupadas.getDataBaixa());
        }
        getRepository().gerarMovimentacao(null, null, null,null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, null, "V", UsuarioHelper.getCaixaUsuarioLogado(), contaReceber, null, contasAgrupadas, dataMov, null, null,null,null,null,null,formaPagamento,null,null,null,null);
    }
    
    /**
     * Caller-supplied date, status fixed to "V", no helper adjustment.
     */
    public void gerarMovimentacaoContaReceber(String motivo, BigDecimal valor,Date dataMov, ContaPagarReceber contaReceber, ContasAgrupadas contasAgrupadas, FormaPagamentoEnum formaPagamento){
        getRepository().gerarMovimentacao(null, null, null,null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, null, "V", UsuarioHelper.getCaixaUsuarioLogado(), contaReceber, null, contasAgrupadas, dataMov, null, null,null,null,null,null,formaPagamento,null,null,null,null);
    }
    
    /**
     * Adds a caller-chosen status. Its parameters start with (motivo, status), in the opposite
     * order to the next overload, and both are Strings, so swapping them still compiles.
     */
    public void gerarMovimentacaoContaReceber(String motivo, String status,BigDecimal valor,Date dataMov, ContaPagarReceber contaReceber, ContasAgrupadas contasAgrupadas, FormaPagamentoEnum formaPagamento){
        getRepository().gerarMovimentacao(null, null, null,null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, null, status, UsuarioHelper.getCaixaUsuarioLogado(), contaReceber, null, contasAgrupadas, dataMov, null, null,null,null,null,null,formaPagamento,null,null,null,null);
    }
    
    /**
     * Takes the status first, then the reason. The date comes from the bill or grouped bills as in
     * the other overloads but is used as stored, without DateHelper.adicionarHoraAtual. With
     * neither document, the date stays at now.
     */
    public void gerarMovimentacaoContaReceber(String status,String motivo, BigDecimal valor, ContaPagarReceber contaReceber, ContasAgrupadas contasAgrupadas, FormaPagamentoEnum formaPagamento){
        Date dataMov = new Date();
        if(contaReceber != null){
            dataMov = contaReceber.getDataPagamento();
        }else if(contasAgrupadas != null){
            dataMov = contasAgrupadas.getDataBaixa();
        }
        getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, null, status, UsuarioHelper.getCaixaUsuarioLogado(), contaReceber, null, contasAgrupadas, dataMov, null, null,null,null,null,null,formaPagamento,null,null,null,null);
    }
    
    /**
     * Cash-side record of a bank movement: incoming, cash, status "MB". The bank movement sits in
     * the slot that gerarEstornoMovimentacaoBancaria later searches by.
     */
    public void gerarMovimentacaoEntradaMovimentacaoBancaria(String motivo,BigDecimal valor,MovimentacaoBancaria movimentacaoBancaria){
        getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, null, "MB", UsuarioHelper.getCaixaUsuarioLogado(), null, movimentacaoBancaria, null, null, null,null,null,FormaPagamentoEnum.DINHEIRO,null,null,null,null);
    }
    
    /**
     * Outgoing counterpart with the same "MB" status and bank slot.
     */
    public void gerarMovimentacaoSaidaMovimentacaoBancaria(String motivo,BigDecimal valor,MovimentacaoBancaria movimentacaoBancaria){
        getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, "MB", UsuarioHelper.getCaixaUsuarioLogado(), null, movimentacaoBancaria, null, null, null,null,null,FormaPagamentoEnum.DINHEIRO,null,null,null,null);
    }
    
    /**
     * Reverses a sale movement by inverting the origin's direction and keeping its payment method.
     * Both branches use a local variable that shadows the field, so the held movement is not
     * updated.
     */
    public void gerarEstornoAuxiliarVenda(MovimentacaoCaixa movimentacaoOrigem, String motivo, BigDecimal valor, AuxiliarVenda auxiliar){
        if(movimentacaoOrigem == null){
            return;
        }
        Caixa caixaAtual = UsuarioHelper.getCaixaUsuarioLogado();
        if (caixaAtual.equals(movimentacaoOrigem.getCaixa())) {
            MovimentacaoCaixa movimentacao;
            if (movimentacaoOrigem.getTipoMovimentacao().equals(MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA)) {
                movimentacao = getRepository().gerarMovimentacao(null, null, null, null,MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "E", caixaAtual, null, null, null, auxiliar, null,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            } else {
                movimentacao = getRepository().gerarMovimentacao(null, null, null, null,MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, movimentacaoOrigem, "E", caixaAtual, null, null, null, auxiliar, null,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            }
            movimentacaoOrigem.setStatus("E");
            movimentacaoOrigem.setMovimentacaoExtorno(movimentacao);
            getRepository().saveOrUpdate(movimentacaoOrigem);
        } else {
            MovimentacaoCaixa movimentacao;
            if (movimentacaoOrigem.getTipoMovimentacao().equals(MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA)) {
                movimentacao = getRepository().gerarMovimentacao(null, null, null, null,MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "CA", caixaAtual, null, null, null, auxiliar, null,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            } else {
                movimentacao = getRepository().gerarMovimentacao(null, null, null, null,MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, movimentacaoOrigem, "CA", caixaAtual, null, null, null, auxiliar, null,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            }
            // On a different register the origin is linked to the "CA" reversal and saved, but its
            // status stays as it was.
            movimentacaoOrigem.setMovimentacaoExtorno(movimentacao);
            getRepository().saveOrUpdate(movimentacaoOrigem);
        }
    }
    
    /**
     * Service-order reversals skip the register comparison and are always outgoing "E" on the
     * logged user's register. The origin is always marked and linked, and the held field is left
     * alone because of the local variable.
     */
    public void gerarEstornoOrdemServico(MovimentacaoCaixa movimentacaoOrigem, String motivo, BigDecimal valor, OrdemServico ordemServico){
        if(movimentacaoOrigem == null){
            return;
        }
            MovimentacaoCaixa movimentacao = getRepository().gerarMovimentacao(null, null, null, null,MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "E", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, ordemServico,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            movimentacaoOrigem.setStatus("E");
            movimentacaoOrigem.setMovimentacaoExtorno(movimentacao);
            getRepository().saveOrUpdate(movimentacaoOrigem);
    }
    
    /**
     * Inverts the origin's direction. Only the same-register branch updates the held movement and
     * marks and links the origin.
     */
    public void gerarEstornoCupomFiscal(MovimentacaoCaixa movimentacaoOrigem, String motivo, BigDecimal valor, CupomFiscal cupom){
        if(movimentacaoOrigem == null){
            return;
        }
        
        Caixa caixaAtual = UsuarioHelper.getCaixaUsuarioLogado();
        if(caixaAtual.equals(movimentacaoOrigem.getCaixa())){
            if(movimentacaoOrigem.getTipoMovimentacao().equals(MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA)){
                movimentacao = getRepository().gerarMovimentacao(null,null,null, null,MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "E", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,cupom);
            }else{
                movimentacao = getRepository().gerarMovimentacao(null,null,null, null,MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, movimentacaoOrigem, "E", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,cupom);
            }
            movimentacaoOrigem.setStatus("E");
            movimentacaoOrigem.setMovimentacaoExtorno(movimentacao);
            getRepository().saveOrUpdate(movimentacaoOrigem);
        }else{
            // The "CA" reversal is written, but the origin gets no link and no save in this
            // branch.
            if(movimentacaoOrigem.getTipoMovimentacao().equals(MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA)){
                getRepository().gerarMovimentacao(null,null,null, null,MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "CA", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,cupom);
            }else{
                getRepository().gerarMovimentacao(null,null,null, null,MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, movimentacaoOrigem, "CA", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null,null,null, movimentacaoOrigem.getFormaPagamento(),null,null,null,cupom);
            }
        }
    }
    
    /**
     * Change for a sale: outgoing cash with caller status, linked to the AuxiliarVenda.
     */
    public void gerarMovimentacaoTrocoAuxiliarVenda(String motivo, String status,BigDecimal valor,AuxiliarVenda aux){
        getRepository().gerarMovimentacao(null, null,null, null,MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, status, UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, aux, null,null,null, FormaPagamentoEnum.DINHEIRO,null,null,null,null);
    }
    
    /**
     * Uses the overload with one extra trailing argument, which carries the conta gourmet payment
     * record after the coupon slot.
     */
    public void gerarMovimentacaoTrocoContaGourmet(String motivo, String status,BigDecimal valor,FormaPagamentoContaGourmet forma){
        getRepository().gerarMovimentacao(null, null,null, null,MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, status, UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null,null,null, FormaPagamentoEnum.DINHEIRO,null,null,null,null,forma);
    }
    
    
    /**
     * Records a service-order receipt: incoming, fixed status "SV", with the caller's payment
     * method.
     */
    public void gerarOrdemServico(BigDecimal valor,String motivo,OrdemServico ordem,FormaPagamentoEnum forma) {
        getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, null, "SV", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, ordem,null,null,forma,null,null,null,null);
    }
    
    /**
     * Change for a service order: outgoing cash with status "TR".
     */
    public void gerarMovimentacaoTrocoOrdemServico(BigDecimal valor,String motivo, OrdemServico ordem) {
        getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, "TR", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, ordem,null,null,FormaPagamentoEnum.DINHEIRO,null,null,null,null);
    }
    
    /**
     * Inverts the origin's direction, always uses cash and passes the conta gourmet record in the
     * extra trailing argument. Both branches use a local variable, so the held field is not
     * changed.
     */
    public void gerarEstornoContaGourmet(MovimentacaoCaixa movimentacaoOrigem, String motivo,BigDecimal valor, FormaPagamentoContaGourmet forma){
        if(movimentacaoOrigem == null){
            return;
        }
        Caixa caixaAtual = UsuarioHelper.getCaixaUsuarioLogado();
        if(caixaAtual.equals(movimentacaoOrigem.getCaixa())){
            MovimentacaoCaixa movimentacao;
            if(movimentacaoOrigem.getTipoMovimentacao().equals(MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA)){
                movimentacao = getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "E", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null, null, null, FormaPagamentoEnum.DINHEIRO, null, null, null, null,forma);
            }else{
                movimentacao = getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, movimentacaoOrigem, "E", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null, null, null, FormaPagamentoEnum.DINHEIRO, null, null, null, null,forma);
            }
            movimentacaoOrigem.setStatus("E");
            movimentacaoOrigem.setMovimentacaoExtorno(movimentacao);
            getRepository().saveOrUpdate(movimentacaoOrigem);
        }else{
            MovimentacaoCaixa movimentacao;
            if(movimentacaoOrigem.getTipoMovimentacao().equals(MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA)){
                movimentacao = getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "CA", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null, null, null, FormaPagamentoEnum.DINHEIRO, null, null, null, null,forma);
            }else{
                movimentacao = getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, movimentacaoOrigem, "CA", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null, null, null, FormaPagamentoEnum.DINHEIRO, null, null, null, null,forma);
            }
            movimentacaoOrigem.setMovimentacaoExtorno(movimentacao);
            getRepository().saveOrUpdate(movimentacaoOrigem);
        }
    }
    
     /**
      * Incoming "V" movement for a product return or exchange, with the payment method chosen by
      * the caller.
      */
     public void gerarMovimentacaoDevolucaoTroca(BigDecimal valor, String motivo,DevolucaoTrocaProduto devolucaoTrocaProduto, FormaPagamentoEnum forma) {
        getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, null, "V", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null, null,devolucaoTrocaProduto, forma, null,null,null,null);
    }
     
    /**
     * Change on a return or exchange: outgoing cash, status "TR", also linked to the given bill.
     */
    public void gerarMovimentacaoTrocoDevolucaoTroca(String motivo,BigDecimal valor,DevolucaoTrocaProduto devolucaoTrocaProduto, ContaPagarReceber conta) {
        getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, "TR", UsuarioHelper.getCaixaUsuarioLogado(), conta, null, null, null, null, null,devolucaoTrocaProduto, FormaPagamentoEnum.DINHEIRO, null,null,null,null);
    }
    
    /**
     * Inverts the origin's direction. The same-register branch copies the origin's payment method,
     * while the cross-register branch uses cash. Locals shadow the held field in both branches.
     */
    public void gerarEstornoDevolucaoTroca(MovimentacaoCaixa movimentacaoOrigem, String motivo,BigDecimal valor, DevolucaoTrocaProduto devolucaoTrocaProduto){
        if(movimentacaoOrigem == null){
            return;
        }
        Caixa caixaAtual = UsuarioHelper.getCaixaUsuarioLogado();
        if(caixaAtual.equals(movimentacaoOrigem.getCaixa())){
            MovimentacaoCaixa movimentacao;
            if(movimentacaoOrigem.getTipoMovimentacao().equals(MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA)){
                movimentacao = getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "E", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null, null, devolucaoTrocaProduto, movimentacaoOrigem.getFormaPagamento(), null, null, null, null);
            }else{
                movimentacao = getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, movimentacaoOrigem, "E", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null, null, devolucaoTrocaProduto, movimentacaoOrigem.getFormaPagamento(), null, null, null, null);
            }
            movimentacaoOrigem.setStatus("E");
            movimentacaoOrigem.setMovimentacaoExtorno(movimentacao);
            getRepository().saveOrUpdate(movimentacaoOrigem);
        }else{
            MovimentacaoCaixa movimentacao;
            if(movimentacaoOrigem.getTipoMovimentacao().equals(MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA)){
                movimentacao = getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "CA", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null, null, devolucaoTrocaProduto, FormaPagamentoEnum.DINHEIRO, null, null, null, null);
            }else{
                movimentacao = getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, movimentacaoOrigem, "CA", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null, null, devolucaoTrocaProduto, FormaPagamentoEnum.DINHEIRO, null, null, null, null);
            }
            movimentacaoOrigem.setMovimentacaoExtorno(movimentacao);
            getRepository().saveOrUpdate(movimentacaoOrigem);
        }
    } 
    
    /**
     * Records a customer credit entry: incoming, status "V", payment method CREDITOCLIENTE, linked
     * to the bill. movCreditoEntrada must be non-null because its observation is read first.
     */
    public void gerarMovimentacaoCaixaCreditoClienteEntrada(BigDecimal valor, String motivo, MovimentacaoCreditoEntrada movCreditoEntrada, ContaPagarReceber conta) {
        // Appends ", " and the observation when one exists. For example, a reason "Credito" with
        // observation "troca" becomes "Credito, troca".
        motivo += movCreditoEntrada.getObservacao() != null ? ", " + movCreditoEntrada.getObservacao() : "";
        // Keeps the reason within 500 characters by cutting anything longer down to its first 499
        // characters. For example, 520 characters become 499, while exactly 500 are kept as they
        // are.
        if(motivo.length() > 500){
            motivo = motivo.substring(0,499);
        }
        getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, null, "V", UsuarioHelper.getCaixaUsuarioLogado(), conta, null, null, null, null,movCreditoEntrada, null, FormaPagamentoEnum.CREDITOCLIENTE, null,null,null,null);
    }
    
    /**
     * Outgoing CREDITOCLIENTE movement. The new movement does not reference the origin; only the
     * origin, when given, is pointed at it.
     */
    public void gerarMovimentacaoCaixaCreditoClienteEstorno(MovimentacaoCaixa movimentacaoOrigem, BigDecimal valor, String motivo, MovimentacaoCreditoEntrada movCreditoSaida) {
        // Without an origin this records an ordinary outgoing movement with status "C" rather than
        // a reversal, and the held field is untouched.
        if(movimentacaoOrigem == null){
            getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, "C", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null,movCreditoSaida, null, FormaPagamentoEnum.CREDITOCLIENTE, null,null,null,null);
        }else{
            // With an origin, the movement gets status "E", becomes the held one, and the origin
            // is marked "E", linked to it and saved.
            movimentacao = getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, "E", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null,movCreditoSaida, null, FormaPagamentoEnum.CREDITOCLIENTE, null,null,null,null);
            movimentacaoOrigem.setStatus("E");
            movimentacaoOrigem.setMovimentacaoExtorno(movimentacao);
            getRepository().saveOrUpdate(movimentacaoOrigem);
        }
    }
    
    /**
     * Receivable reversals are always outgoing, whatever the origin's direction, copy the origin's
     * payment method and carry the bill and grouped bills. A different register gives "CA", still
     * linked from the origin but without a status change.
     */
    public void gerarEstornoContaReceber(MovimentacaoCaixa movimentacaoOrigem, String motivo,BigDecimal valor, ContaPagarReceber conta, ContasAgrupadas contaAgrupada) {
        if(movimentacaoOrigem == null){
            return;
        }
        Caixa caixaAtual = UsuarioHelper.getCaixaUsuarioLogado();
        if(caixaAtual.equals(movimentacaoOrigem.getCaixa())){
            MovimentacaoCaixa movimento = getRepository().gerarMovimentacao(null,null,null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "E", caixaAtual, conta, null, contaAgrupada, null, null, null, null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            movimentacaoOrigem.setStatus("E");
            movimentacaoOrigem.setMovimentacaoExtorno(movimento);
            getRepository().saveOrUpdate(movimentacaoOrigem);
        }else{
            MovimentacaoCaixa movimento = getRepository().gerarMovimentacao(null,null,null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, movimentacaoOrigem, "CA", caixaAtual, conta, null, contaAgrupada, null, null, null, null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            movimentacaoOrigem.setMovimentacaoExtorno(movimento);
            getRepository().saveOrUpdate(movimentacaoOrigem);
        }
    }
    
    /**
     * Payable reversals are always incoming. Otherwise they follow the receivable reversal: "E"
     * with origin marking on the same register, and "CA" with only the link on another register.
     */
    public void gerarEstornoContaPagar(MovimentacaoCaixa movimentacaoOrigem, String motivo,BigDecimal valor, ContaPagarReceber conta, ContasAgrupadas contaAgrupada) {
        if(movimentacaoOrigem == null){
            return;
        }
        Caixa caixaAtual = UsuarioHelper.getCaixaUsuarioLogado();
        if(caixaAtual.equals(movimentacaoOrigem.getCaixa())){
            MovimentacaoCaixa movimento = getRepository().gerarMovimentacao(null,null,null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, movimentacaoOrigem, "E", caixaAtual, conta, null, contaAgrupada, null, null, null, null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            movimentacaoOrigem.setStatus("E");
            movimentacaoOrigem.setMovimentacaoExtorno(movimento);
            getRepository().saveOrUpdate(movimentacaoOrigem);
        }else{
            MovimentacaoCaixa movimento = getRepository().gerarMovimentacao(null,null,null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, movimentacaoOrigem, "CA", caixaAtual, conta, null, contaAgrupada, null, null, null, null, movimentacaoOrigem.getFormaPagamento(),null,null,null,null);
            movimentacaoOrigem.setMovimentacaoExtorno(movimento);
            getRepository().saveOrUpdate(movimentacaoOrigem);
        }
    }
    
    /**
     * A boolean picks the direction: true gives incoming "V", false gives outgoing "C". Both use
     * cash and link the bill.
     */
    public void gerarMovimentacaoAcertoDelivery(String motivo,BigDecimal valor,boolean entrada, ContaPagarReceber conta) {
        if(entrada){
            getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, null, "V", UsuarioHelper.getCaixaUsuarioLogado(), conta, null, null, null, null, null,null, FormaPagamentoEnum.DINHEIRO, null,null,null,null);
        }else{
            getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, "C", UsuarioHelper.getCaixaUsuarioLogado(), conta, null, null, null, null, null,null, FormaPagamentoEnum.DINHEIRO, null,null,null,null);
        }
        
    }
    
    /**
     * Same true/false direction rule as the delivery settlement, with no linked document.
     */
    public void gerarMovimentacaoDiferencasDelivery(String motivo,BigDecimal valor,boolean entrada) {
        if(entrada){
            getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, valor, motivo, null, "V", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null, null,null, FormaPagamentoEnum.DINHEIRO, null,null,null,null);
        }else{
            getRepository().gerarMovimentacao(null, null, null, null, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, valor, motivo, null, "C", UsuarioHelper.getCaixaUsuarioLogado(), null, null, null, null, null, null,null, FormaPagamentoEnum.DINHEIRO, null,null,null,null);
        }
        
    }
    
    public MovimentacaoCaixa find(Long id){
        return getRepository().find(id);
    }

    public List<MovimentacaoCaixa> findAll() {
        return getRepository().findAll();
    }
    
    /**
     * This total and the other no-argument totals below pass no register. Any narrowing to a
     * register is left to the repository.
     */
    public BigDecimal getTotalEmCaixa(){
        return getRepository().getTotalEmCaixa();
    }
    
    /**
     * Resolves the register through CaixaHelper, while the generators above use UsuarioHelper.
     * Both are asked for the logged user's register.
     */
    public BigDecimal getTotalEmCaixaFormas(){
        return getRepository().getTotalEmCaixaFormas(CaixaHelper.getCaixaUsuarioLogado());
    }
    
    public BigDecimal getTotalEmCaixaFormas(Caixa caixa){
        return getRepository().getTotalEmCaixaFormas(caixa);
    }
    
    /**
     * Cheque total for the logged user's register, resolved through CaixaHelper, with the overload
     * below taking an explicit register.
     */
    public BigDecimal getTotalEmCaixaCheque(){
        return getRepository().getTotalEmCaixaCheque(CaixaHelper.getCaixaUsuarioLogado());
    }
    
    public BigDecimal getTotalEmCaixaCheque(Caixa caixa){
        return getRepository().getTotalEmCaixaCheque(caixa);
    }
    
    public BigDecimal getTotalEmCaixaGeral(){
        return getRepository().getTotalEmCaixaGeral();
    }
    
    public BigDecimal getTotalEntradaCaixa(){
        return getRepository().getTotalEntradaCaixa();
    }
    
    public BigDecimal getTotalEntrada(){
        return getRepository().getTotalEntrada();
    }
    
    public BigDecimal getTotalEntradaCaixaPeriodo(Caixa caixa, Date dtInicial, Date dtFinal){
        return getRepository().getTotalEntradaCaixaPeriodo(caixa, dtInicial, dtFinal);
    }
    
    /**
     * Same as the period total above, narrowed to the given list of payment methods.
     */
    public BigDecimal getTotalEntradaCaixaPeriodo(Caixa caixa, Date dtInicial, Date dtFinal,List<FormaPagamentoEnum> formaPg){
        return getRepository().getTotalEntradaCaixaPeriodo(caixa, dtInicial, dtFinal,formaPg);
    }
    
    /**
     * Narrows the period total by a reason string. How that string is matched is up to the
     * repository.
     */
    public BigDecimal getTotalEntradaCaixaPeriodoMotivo(Caixa caixa, Date dtInicial, Date dtFinal,String motivo){
        return getRepository().getTotalEntradaCaixaPeriodoMotivo(caixa, dtInicial, dtFinal,motivo);
    }
    
    public BigDecimal getTotalEntradaPeriodoMotivoUsuario(Date dtInicial, Date dtFinal,String motivo,Usuario usuario){
        return getRepository().getTotalEntradaPeriodoMotivoUsuario(dtInicial, dtFinal, motivo,usuario);
    }
    
    public BigDecimal getTotalEntradaPeriodoMotivo(Date dtInicial, Date dtFinal,String motivo){
        return getRepository().getTotalEntradaPeriodoMotivo(dtInicial, dtFinal, motivo);
    }
    
    public BigDecimal getTotalSaidaCaixa(){
        return getRepository().getTotalSaidaCaixa();
    }
    
    public BigDecimal getTotalSaida(){
        return getRepository().getTotalSaida();
    }
    
    public BigDecimal getTotalSaidaCaixaPeriodo(Caixa caixa, Date dtInicial, Date dtFinal){
        return getRepository().getTotalSaidaCaixaPeriodo(caixa, dtInicial, dtFinal);
    }
    
    public BigDecimal getTotalSaidaCaixaPeriodo(Caixa caixa, Date dtInicial, Date dtFinal,List<FormaPagamentoEnum> formaPg){
        return getRepository().getTotalSaidaCaixaPeriodo(caixa, dtInicial, dtFinal,formaPg);
    }
    
    public BigDecimal getTotalSaidaCaixaPeriodoMotivo(Caixa caixa, Date dtInicial, Date dtFinal,String motivo){
        return getRepository().getTotalSaidaCaixaPeriodoMotivo(caixa, dtInicial, dtFinal,motivo);
    }
    
    public BigDecimal getTotalSaidaPeriodoMotivoUsuario(Date dtInicial, Date dtFinal,String motivo,Usuario usuario){
        return getRepository().getTotalSaidaPeriodoMotivoUsuario(dtInicial, dtFinal, motivo,usuario);
    }
    
    public BigDecimal getTotalSaidaPeriodoMotivo(Date dtInicial, Date dtFinal,String motivo){
        return getRepository().getTotalSaidaPeriodoMotivo(dtInicial, dtFinal, motivo);
    }
    
    /**
     * The SemEstorno variants ask the repository for totals that set reversals apart. The Formas
     * overloads default to the logged user's register through CaixaHelper.
     */
    public BigDecimal getTotalEntradaSemEstornoCaixa(){
        return getRepository().getTotalEntradaSemEstornoCaixa();
    }
    
    public BigDecimal getTotalEntradaSemEstornoCaixaFormas(){
        return getRepository().getTotalEntradaSemEstornoCaixaFormas(CaixaHelper.getCaixaUsuarioLogado());
    }
    
    public BigDecimal getTotalEntradaSemEstornoCaixaFormas(Caixa caixa){
        return getRepository().getTotalEntradaSemEstornoCaixaFormas(caixa);
    }
    
    
    public BigDecimal getTotalSaidaSemEstornoCaixa(){
        return getRepository().getTotalSaidaSemEstornoCaixa();
    }
        
    /**
     * Returns every movement of the given register as the repository lists them.
     */
    public List<MovimentacaoCaixa> findAllByCaixa(Caixa caixa){
        return getRepository().findAllByCaixa(caixa);
    }
    
    public List<MovimentacaoCaixa> findAllMovimentacao() {
        return getRepository().findAllMovimentacao();
    }
    
    public BigDecimal getTotaisCaixasSaida(){
        return getRepository().getTotaisCaixasSaida();
    }
    
    public BigDecimal getTotaisCaixasEntrada(){
        return getRepository().getTotaisCaixasEntrada();
    }
    
    /**
     * The single-result finder by bill. findByContasPagarReceberList below returns every match
     * instead.
     */
    public MovimentacaoCaixa findByContasPagarReceber(ContaPagarReceber conta){
        return getRepository().findByContasPagarReceber(conta);
    }
    
    public List<MovimentacaoCaixa> findByContasPagarReceberList(ContaPagarReceber conta){
        return getRepository().findByContasPagarReceberList(conta);
    }
    
    public MovimentacaoCaixa findByContasAgrupadas(ContasAgrupadas conta){
        return getRepository().findByContasAgrupadas(conta);
    }
    
    /**
     * Looks up the change movement of a bill, the kind written by gerarMovimentacaoPagarTroco and
     * gerarMovimentacaoReceberTroco.
     */
    public MovimentacaoCaixa findByTrocoContasPagarReceber(ContaPagarReceber conta){
        return getRepository().findByTrocoContasPagarReceber(conta);
    }
    
    public MovimentacaoCaixa findByTrocoContasAgrupadas(ContasAgrupadas contasAgrupadas){
        return getRepository().findByTrocoContasAgrupadas(contasAgrupadas);
    }
    
    /**
     * The same lookup that gerarEstornoMovimentacaoBancaria uses to find the cash record to
     * reverse.
     */
    public MovimentacaoCaixa findByMovimentacaoBancaria(MovimentacaoBancaria movBancaria){
        return getRepository().findByMovimentacaoBancaria(movBancaria);
    }
    
    public MovimentacaoCaixa findByDuplicataNota(DuplicataPagaNota duplicataNota){
        return getRepository().findByDuplicataNota(duplicataNota);
    }
    
    public List<MovimentacaoCaixa> findByVale(Vale vale){
        return getRepository().findByVale(vale);
    }
    
    public MovimentacaoCaixa findBySalario(LancamentoSalario salario){
        return getRepository().findBySalario(salario);
    }
    
    /**
     * Returns a single movement for the sale record, while movsByAuxiliarVenda below returns the
     * full list.
     */
    public MovimentacaoCaixa findByAuxiliarVenda(AuxiliarVenda venda){
        return getRepository().findByAuxiliarVenda(venda);
    }
    
    public List<MovimentacaoCaixa> movsByAuxiliarVenda(AuxiliarVenda venda){
        return getRepository().movsByAuxiliarVenda(venda);
    }
    
    public List<MovimentacaoCaixa> findMovimentacaoAdiantamentoByParcelaPagamentoContaGourmet(FormaPagamentoContaGourmet formaContaGourmet){
        return getRepository().findMovimentacaoAdiantamentoByParcelaPagamentoContaGourmet(formaContaGourmet);
    }
    
    public MovimentacaoCaixa findByNota(NotaFiscal nota){
        return getRepository().findByNota(nota);
    }
      
    /**
     * The service name differs from the repository method it calls, findByNotaList.
     */
    public List<MovimentacaoCaixa> findByListaNota(NotaFiscal nota){
        return getRepository().findByNotaList(nota);
    }
    
    /**
     * Also renamed on the way through: it calls the repository's findByChequeRecebido.
     * findByContaChequeRecebido further down is a separate repository query.
     */
    public MovimentacaoCaixa findMovimentacaoByChequeRecebido(ChequeRecebido chequeRecebido){
        return getRepository().findByChequeRecebido(chequeRecebido);
    }
    
    public List<MovimentacaoCaixa> findByNotaConsumidor(NotaFiscalConsumidor nota){
        return getRepository().findByNotaConsumidor(nota);
    }
    
    public List<MovimentacaoCaixa> findByNotaServico(NotaFiscalServico nfs){
        return getRepository().findByNotaServico(nfs);
    }
    
    public List<MovimentacaoCaixa> findByAuxiliarServico(AuxiliarServico auxliarServico){
        return getRepository().findByAuxiliarServico(auxliarServico);
    }
    
    public MovimentacaoCaixa findByNotaCompra(NotaFiscalEntrada nota){
        return getRepository().findByNotaCompra(nota);
    }
    
    public List<MovimentacaoCaixa> findByOrdemServico(OrdemServico ordem){
        return getRepository().findByOrdemServico(ordem);
    }
    
    public List<MovimentacaoCaixa> findByDevolucaoTroca(DevolucaoTrocaProduto devolucao){
        return getRepository().findByDevolucaoTroca(devolucao);
    }
    
    public List<MovimentacaoCaixa> findAllByCupomFiscal(CupomFiscal cupom){
        return getRepository().findAllByCupomFiscal(cupom);
    }
    
    /**
     * Returns the held movement, which is the last one assigned by setMovimentacao or by a
     * generator that stores its result.
     */
    public MovimentacaoCaixa getMovimentacao() {
        return movimentacao;
    }

    public void setMovimentacao(MovimentacaoCaixa movimentacao) {
        this.movimentacao = movimentacao;
    }
    
    /**
     * Only the held movement is checked, so movements written by generators that do not assign the
     * field never make the service dirty.
     */
    @Override
    public boolean isDirty(){
        return isDirtyObject(movimentacao);
    }

    public List<MovimentacaoCaixa> findAllByCaixaPeriodo(Caixa caixa, Date dtInicial, Date dtFinal) {
        return getRepository().findAllByCaixaPeriodo(caixa, dtInicial, dtFinal);
    }

    public List<MovimentacaoCaixa> findAllByCaixaPeriodo(Caixa caixa, Date dtInicial, Date dtFinal,List<FormaPagamentoEnum> formas) {
        return getRepository().findAllByCaixaPeriodo(caixa, dtInicial, dtFinal, formas);
    }

    /**
     * Reuses findAllPeriodo with a null user, so the user filter is left to the repository's
     * handling of null.
     */
    public List<MovimentacaoCaixa> findAllByEmpresaPeriodo(Date dtInicial, Date dtFinal) {
        return getRepository().findAllPeriodo(null, dtInicial, dtFinal);
    }

    public List<MovimentacaoCaixa> findAllPeriodo(Usuario usuario, Date dtInicial, Date dtFinal){
        return getRepository().findAllPeriodo(usuario, dtInicial, dtFinal);
    }

    public List<MovimentacaoCaixa> findAllPeriodo(Usuario usuario, Date dtInicial, Date dtFinal,List<FormaPagamentoEnum> formaPg){
        return getRepository().findAllPeriodo(usuario, dtInicial, dtFinal, formaPg);
    }

    /**
     * Looks up the movement linked to the given customer credit entry, the same kind of record
     * passed to the credit entry and credit reversal generators.
     */
    public MovimentacaoCaixa findByCreditoOrVale(MovimentacaoCreditoEntrada valeSelecionado) {
        return getRepository().findByCreditoOrVale(valeSelecionado);
    }

    public List<MovimentacaoCaixa> findByConhecimentoTransporte(Cte cte) {
        return getRepository().findByConhecimentoTransporte(cte);
    }

    public MovimentacaoCaixa findByContaChequeRecebido(ChequeRecebido chequeRecebido) {
        return getRepository().findByContaChequeRecebido(chequeRecebido);
    }

    /**
     * Defaults to the logged user's register through CaixaHelper, like the other Formas totals.
     */
    public BigDecimal getTotalSaidaSemEstornoCaixaFormas() {
        return getRepository().getTotalSaidaSemEstornoCaixaFormas(CaixaHelper.getCaixaUsuarioLogado());
    }
    
    public BigDecimal getTotalSaidaSemEstornoCaixaFormas(Caixa caixa) {
        return getRepository().getTotalSaidaSemEstornoCaixaFormas(caixa);
    }

    /**
     * True when the logged register's total across payment methods is strictly lower than the
     * amount that can be cancelled for the document. For example, 50.00 in the register against
     * 80.00 cancellable gives true, while 80.00 against 80.00 gives false.
     */
    public boolean isNaoPossuiValorCaixaCancelamento(IDocFiscal documento) {
        // compareTo is used instead of equals, so amounts of different scale, such as 80.0 and
        // 80.00, compare as equal.
        if(getTotalEmCaixaFormas().compareTo(FormaPagamentoViewModel.getValorCancelavelDocumento(documento)) < 0){
            return true;
        }
        return false;
    }

    /**
     * Returns raw rows for the period, each an Object array whose column layout is set by the
     * repository query.
     */
    public List<Object[]> exportacaoMovimentacoesCSV(Date dataInicial, Date dataFinal) {
        return getRepository().exportacaoMovimentacoesCSV(dataInicial, dataFinal);
    }
}
