/*
 * Drives the restaurant account screens. It builds account items, splitting whole quantities into
 * single units and collecting add-ons and pizza parts through dialogs. It reverses, transfers and
 * groups items, and keeps totals, service fee and change in step. Most instance methods act on the
 * contaGourmet inherited from ContaGourmetService, and finalizarConta and
 * relatorioConferenciaDeConsumo(conta) replace it before acting. Saving goes through
 * salvarRegistro: it validates, stores through finalizarConta, prints receipts for advances in
 * novaListaAdiantamentos and reverses advances removed since the last load. Billing opens a
 * selection dialog, marks the chosen items on the account and hands them to an NFC-e or a
 * sales-auxiliary editor.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowComprovanteAdiantamentoContaGourmet;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowRelatorioConferenciaEstornoCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowRelatorioConferenciaMesaCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullComponentesPizzaException;
import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.CartaoConsumoService;
import br.com.velvonor.ecf.aplicacao.services.ContaGourmetService;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.AdicionalItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemAgrupadoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.SaborPizzaItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusItemContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmet;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizzaProduto;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;
import br.com.velvonor.ecf.telas.dialogs.ContaGourmetBuscaAdicionaisDialog;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.dialogs.MontagemPizzaDialog;
import br.com.velvonor.ecf.telas.dialogs.SelecioanarItensFaturamentoGourmetDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDetailsDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.AuxiliarVendaEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.PontoDeVendaNfcEditorInput;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Calls to contaGourmet, salvar, salvarItem, validar, findAllAdiantamentos, findMesaOcupada and
 * showValidationDialog without a receiver go to this base. The view model therefore holds one
 * current account at a time, and methods that switch it change what later calls act on.
 */
public class ContaGourmetViewModel extends ContaGourmetService {

    private Logger log = Logger.getLogger(ContaGourmetViewModel.class);
    /**
     * A negative value means change is owed to the customer; setarTroco acts only then and stores
     * its absolute value on the account.
     */
    private BigDecimal valorTroco = BigDecimal.ZERO;
    /**
     * Advance payments added during the current edit; gerarMovimentacaoAdiantamento prints a
     * receipt for each entry. The setter replaces the whole list.
     */
    private List<FormaPagamentoContaGourmet> novaListaAdiantamentos = Lists.newArrayList();
    /**
     * Receives every add-on record created by buscarAdicionaisProdutos;
     * verificarRemoverItensComplemento later drops those whose item has no id. Setting it to null
     * stops the tracking, because buscarAdicionaisProdutos checks for null before adding.
     */
    private List<AdicionalItemContaGourmet> listaNovosAdicionais = Lists.newArrayList();

    /**
     * Reads the status of the given account, not the shared one; true only for ABERTA.
     */
    public boolean isAberta(ContaGourmet contaGourmet) {
        return contaGourmet.getStatus().equals(StatusContaGourmetEnum.ABERTA);
    }


    /**
     * Método que verifica se total já foi adiantado pelo cliente
     * @param contaGourmet
     * @return boolean
     */

    public boolean isTotalAdiantada(ContaGourmet contaGourmet){
        //Verifica se o valor total restante é igual a 0.
        if (MoneyHelper.arredondarDuasCasas(contaGourmet.getValorTotalRestante()).equals(BigDecimal.ZERO) ||
        		MoneyHelper.arredondarDuasCasas(contaGourmet.getValorTotalRestante()).equals(MoneyHelper.ZERO)){
            // Reached when the remaining value, rounded to two places, equals either zero
            // constant. BigDecimal.equals compares scale as well as value, so 0 and 0.00 differ;
            // the second comparison lets a zero whose scale differs from BigDecimal.ZERO still
            // count as fully advanced.
            return true;
        }
        return false;
    }

    /**
     * Creates items for a product on the shared account and returns those made in this call. A
     * whole quantity becomes one item per unit, each with quantity 1, so 3 gives three items; for
     * a kit only one item is made and it carries the whole quantity. A fractional, zero or
     * negative quantity yields a single item with that exact quantity, e.g. 1.5 gives one item of
     * 1.5. Each item in the returned list is already added to the account.
     */
    public List<ItemContaGourmet> adicionarItemContaGourmet(Produto produto, BigDecimal quantidade,
                                            BigDecimal totalDesconto, BigDecimal valorUnitario, Produto kitProduto) throws NullComponentesPizzaException {
        int qtdeInt = 0;

        List<ItemContaGourmet> listItens = Lists.newArrayList();
        // qtdeInt stays 0 unless the quantity has no fractional part. 3.00 equals its floor, so
        // qtdeInt becomes 3; 2.5 differs from its floor 2, so qtdeInt stays 0 and the single-item
        // branch runs.
        if (quantidade.compareTo(quantidade.setScale(0, RoundingMode.FLOOR)) == 0) {
            qtdeInt = quantidade.intValue();
        }

        if(qtdeInt > 0) {
            for (int i = 0; i < qtdeInt; i++) {
                ItemContaGourmet item = new ItemContaGourmet();
                item.setContaGourmet(contaGourmet);
                item.setProduto(produto);
                item.setKitProduto(kitProduto);
                item.setDescricaoProduto(produto.getDescricao());
                // A product without a gourmet status defaults to ENTREGUE, and only that status
                // stamps a delivery date at creation.
                item.setStatus(produto.getStatusGourmet() != null ? produto.getStatusGourmet() : StatusItemContaGourmetEnum.ENTREGUE);
                if (item.getStatus().equals(StatusItemContaGourmetEnum.ENTREGUE)) {
                    item.setDataEntrega(new Date());
                }

                item.setValorItem(valorUnitario);
                item.setDesconto(totalDesconto);
                // Outside kits each unit item has quantity 1. A kit item keeps the full quantity
                // because the loop breaks after its first pass.
                item.setQuantidade(kitProduto != null ? quantidade : BigDecimal.ONE);
                item.setDataInclusao(new Date());

                //BUSCA DE ADICIONAIS
                if(!PreferenciaHelper.getPreferenciaEmpresaLogada().isNaoExibirAdicionaisProduto()) {
                    // The add-on dialog is offered per unit item, so a quantity of 3 can open it
                    // three times. If the product demands an add-on and none was chosen, the
                    // method returns at once with the earlier items, which already sit in the
                    // account; the current item is dropped.
                    buscarAdicionaisProdutos(item, false, false);
                    if (item.getProduto().isObrigatorioInformarAdicional() && item.getAdicionais().isEmpty()) {
                        return listItens;
                    }
                }

                //SE FOR PIZZA, BUSCAR COMPONENTES
                if (item.getProduto().isComponentePizza()) {
                    // A fixed pizza copies size, type, border and each flavour from the product's
                    // pizza. A custom pizza is assembled in a dialog, and the item's price and
                    // description then come from the chosen parts.
                    if (!item.getProduto().getPizza().isMontagemPersonalizada()) {
                        item.setTamanhoPizza(item.getProduto().getPizza().getTamanho());
                        item.setTipoPizza(item.getProduto().getPizza().getTipo());
                        item.setBordaPizza(item.getProduto().getPizza().getBorda());
                        for (SaborPizzaProduto sabor : item.getProduto().getPizza().getSabores()) {
                            SaborPizzaItemContaGourmet saborGourmet = new SaborPizzaItemContaGourmet();
                            saborGourmet.setItemContaGourmet(item);
                            saborGourmet.setSabor(sabor.getSabor());
                            item.getSaboresPizza().add(saborGourmet);
                        }
                    } else {
                        MontagemPizzaDialog dialog = new MontagemPizzaDialog(item);
                        if (dialog.open() != Dialog.OK) {
                            // Cancelling the assembly aborts the whole call without returning a
                            // list. Items from earlier loop passes stay in the account.
                            throw new NullComponentesPizzaException();
                        }
                        item.setValorItem(item.getValorTotalPizza());
                        item.setDescricaoProduto(item.getDescricaoComponentesPizza());
                    }
                }

                // The item joins the account before ProdutoHelper.atualizarDescontos receives the
                // account's product list, so that call already sees the new item.
                contaGourmet.adicionarProduto(item);
                ProdutoHelper.atualizarDescontos(item, getContaGourmet().getProdutos());
                item.calcularValorTotal();

                listItens.add(item);

                if(kitProduto != null){
                    // A kit yields exactly one item holding the full quantity.
                    break;
                }
            }
        } else {
            ItemContaGourmet item = new ItemContaGourmet();
            item.setContaGourmet(contaGourmet);
            item.setProduto(produto);
            item.setKitProduto(kitProduto);
            // Kit items get the kit's internal code in brackets ahead of the product description;
            // the unit-item branch adds no such prefix.
            item.setDescricaoProduto(kitProduto != null ? "Kit[" + kitProduto.getCodigoInterno()+"] " + produto.getDescricao() : produto.getDescricao());
            item.setStatus(produto.getStatusGourmet() != null ? produto.getStatusGourmet() : StatusItemContaGourmetEnum.ENTREGUE);
            if (item.getStatus().equals(StatusItemContaGourmetEnum.ENTREGUE)) {
                item.setDataEntrega(new Date());
            }

            item.setValorItem(valorUnitario);

            //SE FOR PIZZA, BUSCAR COMPONENTES
            if (item.getProduto().isComponentePizza()) {
                if (!item.getProduto().getPizza().isMontagemPersonalizada()) {
                    item.setTamanhoPizza(item.getProduto().getPizza().getTamanho());
                    item.setTipoPizza(item.getProduto().getPizza().getTipo());
                    item.setBordaPizza(item.getProduto().getPizza().getBorda());
                    for (SaborPizzaProduto sabor : item.getProduto().getPizza().getSabores()) {
                        SaborPizzaItemContaGourmet saborGourmet = new SaborPizzaItemContaGourmet();
                        saborGourmet.setItemContaGourmet(item);
                        saborGourmet.setSabor(sabor.getSabor());
                        item.getSaboresPizza().add(saborGourmet);
                    }
                } else {
                    MontagemPizzaDialog dialog = new MontagemPizzaDialog(item);
                    if (dialog.open() != Dialog.OK) {
                        throw new NullComponentesPizzaException();
                    }
                    item.setValorItem(item.getValorTotalPizza());
                    item.setDescricaoProduto(item.getDescricaoComponentesPizza());
                }
            }

            // Discount and the exact, possibly fractional, quantity are set after the pizza step.
            // This branch opens no add-on dialog and does not call
            // ProdutoHelper.atualizarDescontos.
            item.setDesconto(totalDesconto);
            item.setQuantidade(quantidade);
            item.setDataInclusao(new Date());

            //TRATATIVA PARA TAXA DE SERVIÇO
            inserirTaxaServicoItem(item);

            //RECALCULA TOTAIS
            item.calcularValorTotal();

            // Here the item is added to the account only after its total is computed, the reverse
            // of the order in the unit branch.
            contaGourmet.adicionarProduto(item);

            listItens.add(item);
        }
        return listItens;
    }

    /**
     * Opens the add-on dialog when the product allows add-ons or optionals and turns the selection
     * into AdicionalItemContaGourmet records on the item. alertaAdicionalDuplicado only controls
     * the warning shown when the product allows neither, and focusOpcional is passed on to the
     * dialog. A null item or product returns with nothing done.
     */
    public void buscarAdicionaisProdutos(ItemContaGourmet item, boolean alertaAdicionalDuplicado, boolean focusOpcional) {
        if (item == null || item.getProduto() == null) return;

        if (ProdutoHelper.isPermiteAdicional(item.getProduto()) || ProdutoHelper.isPermiteOpcional(item.getProduto())) {
            ContaGourmetBuscaAdicionaisDialog dialog = new ContaGourmetBuscaAdicionaisDialog(item, focusOpcional);
            if (dialog.open() == Dialog.OK) {
                List<AdicionalProduto> adicionaisSelecionados = dialog.getListAdicionais();
                for (AdicionalProduto adicional : adicionaisSelecionados) {
                    // Each add-on becomes one record per whole unit of its quantity, truncated
                    // toward zero: a quantity of 2 gives two records of quantity 1, and 0.5 gives
                    // none.
                    for (int i = 0; i < adicional.getQuantidade().toBigInteger().intValue(); i++) {
                        BigDecimal valorAcrescimo = BigDecimal.ZERO;
                        AdicionalItemContaGourmet adicionalItem = new AdicionalItemContaGourmet();
                        adicionalItem.setAdicional(adicional);
                        adicionalItem.setItemContaGourmet(item);
                        adicionalItem.setQuantidade(BigDecimal.ONE);
                        // Only an add-on that is being added and has a price charges its value;
                        // removals and no-price options are recorded at zero.
                        if (adicional.getAdicionando() && !adicional.isSemValor()) {
                            adicionalItem.setValor(adicional.getValor());
                        } else {
                            adicionalItem.setValor(BigDecimal.ZERO);
                        }
                        adicionalItem.setAdicionando(adicional.getAdicionando());
                        item.adicionarAdicional(adicionalItem);

                        // valorAcrescimo restarts at zero for every record, so each pass raises
                        // the item's surcharge by one unit's price. A 3.00 add-on chosen twice
                        // adds 6.00 over two passes, and the item total is recalculated after
                        // each.
                        valorAcrescimo = valorAcrescimo.add(adicionalItem.getValor());

                        if (adicional.isSemValor()) {
                            adicionalItem.setOpcional(true);
                        }

                        item.setAcrescimo(item.getAcrescimo().add(valorAcrescimo));
                        item.calcularValorTotal();
                        if (listaNovosAdicionais != null) listaNovosAdicionais.add(adicionalItem);
                    }
                }
            }
        } else {
            if (alertaAdicionalDuplicado) {
                NotifierHelper.notifyWarn("Atenção!", "O produto não possui adicionais/opcionais vinculados!");
            }
        }
    }

    /**
     * Groups the account's non-reversed items by product, summing quantity, total and discount.
     * Each item is compared with every item, so the work grows with the square of the item count.
     * Example: A with quantity 2, A with quantity 1 and a reversed B give one group A with
     * quantity 3; B sums to zero and forms no group.
     */
    public List<ItemAgrupadoContaGourmet> getItensAgrupados() {
        List<ItemContaGourmet> itensConta = contaGourmet.getProdutos();
        List<ItemAgrupadoContaGourmet> itensAgrupados = Lists.newArrayList();

        for (ItemContaGourmet item : itensConta) {
            BigDecimal qtde = BigDecimal.ZERO;
            BigDecimal valorTotal = BigDecimal.ZERO;
            BigDecimal descontoTotal = BigDecimal.ZERO;
            for (int i = 0; i < itensConta.size(); i++) {
                // Reversed items never add to a sum. A reversed outer item still produces a group
                // when live items share its product.
                if (!itensConta.get(i).isEstornado() && item.getProduto().equals(itensConta.get(i).getProduto())) {
                    qtde = qtde.add(itensConta.get(i).getQuantidade());
                    valorTotal = valorTotal.add(itensConta.get(i).getValorTotal());
                    descontoTotal = descontoTotal.add(itensConta.get(i).getDesconto());
                }
            }
            if (qtde.compareTo(BigDecimal.ZERO) != 0) {
                ItemAgrupadoContaGourmet itemAgrupado = new ItemAgrupadoContaGourmet();
                itemAgrupado.setProduto(item.getProduto());
                itemAgrupado.setQuantidade(qtde);
                // The unit price comes from the outer item being visited, not from the group as a
                // whole.
                itemAgrupado.setValorItem(item.getValorItem());
                itemAgrupado.setValorTotal(valorTotal);
                itemAgrupado.setDesconto(descontoTotal);
                // A product's group is rebuilt once for each of its items; contains relies on
                // ItemAgrupadoContaGourmet.equals to keep only one copy.
                if (!itensAgrupados.contains(itemAgrupado)) {
                    itensAgrupados.add(itemAgrupado);
                }
            }
        }

        return itensAgrupados;
    }

    /**
     * Both overloads delegate to ContaGourmet.atualizarValoresConta: this one acts on the given
     * account, the other on the shared one.
     */
    public void atualizarValoresConta(ContaGourmet contaGourmet) {
        contaGourmet.atualizarValoresConta();
    }

    public void atualizarValoresConta() {
        contaGourmet.atualizarValoresConta();
    }

    /**
     * Sets the account discount to the sum of discounts on non-reversed items, so a reversed
     * item's discount no longer lowers the total.
     */
    public void calcularValorTotalDescontos() {
        BigDecimal valor = BigDecimal.ZERO;
        for (ItemContaGourmet item : contaGourmet.getProdutos()) {
            if (!item.isEstornado()) {
                valor = valor.add(item.getDesconto());
            }
        }
        contaGourmet.setDesconto(valor);
    }

    /**
     * Makes the given account the shared one and marks as PAGO every item equal to an entry in
     * produtosBaixados. It closes the account when the finalizar flag is set, then recomputes
     * totals and saves.
     */
    public void finalizarConta(ContaGourmet conta) {
    	setContaGourmet(conta);
        if (contaGourmet.getProdutosBaixados() != null && !contaGourmet.getProdutosBaixados().isEmpty()) {
            for (ItemContaGourmet itemPago : contaGourmet.getProdutosBaixados()) {
                for (ItemContaGourmet item : contaGourmet.getProdutos()) {
                    if (item.equals(itemPago)) {
                        item.setStatus(StatusItemContaGourmetEnum.PAGO);
                    }
                }
            }
        }

        // Only the finalizar flag closes the account here; paying every item does not change the
        // account status by itself.
        if (contaGourmet.isFinalizar()) {
            contaGourmet.setDataFechamento(new Date());
            contaGourmet.setStatus(StatusContaGourmetEnum.FECHADA);
        }

        atualizarValoresConta(conta);

        salvar();
    }

    /**
     * Saves the item as reversed with the current time, then recomputes and saves the item's own
     * account, which need not be the shared one.
     */
    public void estornarItem(ItemContaGourmet item) {
        item.setStatus(StatusItemContaGourmetEnum.ESTORNADO);
        item.setDataEstorno(new Date());
        salvarItem(item);
        atualizarValoresConta(item.getContaGourmet());
        salvar(item.getContaGourmet());
    }

    /**
     * Moves items by cloning them. The copy records its source account, gets status TRANSFERIDO
     * and a fresh inclusion date, and the original is reversed and saved through estornarItem.
     * Blocked items are skipped. A clone failure is logged and shown, and the loop goes on with
     * the next item. The destination is recomputed and saved once, after all items.
     */
    public void transferirItens(ContaGourmet contaDestino, List<ItemContaGourmet> itensTransferir) {
        for (ItemContaGourmet item : itensTransferir) {
            if(item.isBloquado()){
                continue;
            }
            try {
                ItemContaGourmet itemDestino = item.clone();
                itemDestino.setContaGourmetTransferencia(item.getContaGourmet());
                itemDestino.setStatus(StatusItemContaGourmetEnum.TRANSFERIDO);
                itemDestino.setContaGourmet(contaDestino);
                itemDestino.setDataInclusao(new Date());
                itemDestino.calcularValorTotal();
                contaDestino.getProdutos().add(itemDestino);
                estornarItem(item);
            } catch (CloneNotSupportedException e) {
                log.error("Não foi possível transferir (clonar) o item", e);
                MessageHelper.openErrorStatus("Não foi possível transferir o item de conta", e.getMessage(), ExceptionHelper.getStackTrace(e));
            }
        }
        contaDestino.atualizarValoresConta();
        salvar(contaDestino);
    }

    /**
     * Replaces the shared account with the given one before saving and reporting, so later calls
     * on this view model act on it too.
     */
    public void relatorioConferenciaDeConsumo(ContaGourmet conta) {
        this.contaGourmet = conta;
        relatorioConferenciaDeConsumo();
    }

    public void relatorioConferenciaDeConsumo() {
        // The consumption report runs only after salvarRegistro succeeds; a failed validation or
        // save ends here with no report.
        if(!salvarRegistro().isOK()){
            return;
        }
        NotifierHelper.notifySuccess("Salvo com sucesso", "Conta do cliente foi salva com sucesso!");
        // The report needs a stored id and an account still open or awaiting payment, so an
        // account closed by this save gets no report. Report errors are logged and shown without
        // undoing the save.
        if (contaGourmet.getId() != null && this.contaGourmet.isContaAguardandoPagamentoOrAberta()) {
            try {
                ParametroGourmet parametro = EmpresaHelper.getParametrosGourmetEmpresaLogada();
                ShowRelatorioConferenciaMesaCommand command = new ShowRelatorioConferenciaMesaCommand(contaGourmet, parametro.isVisualizacaoProdutosAgrupado());
                command.execute(null);
            } catch (Exception e) {
                log.error("Não foi possível gerar o relatório de conferência de consumo", e);
                MessageHelper.openErrorStatus("Não foi possível gerar a conferência de consumo", e.getMessage(), ExceptionHelper.getStackTrace(e));
            }
        }
    }

    /**
     * For a stored account, prints and/or previews the reversal report, each under its own
     * parameter flag. Both can run, giving a printed copy and a preview. Missing gourmet
     * parameters get a separate error message.
     */
    public void relatorioConferenciaDeEstorno() {
        try {
            ParametroGourmet parametroGourmet = EmpresaHelper.getParametrosGourmetEmpresaLogada();
            if (contaGourmet.getId() != null) {

                if (parametroGourmet.isImprimirComprovanteEstorno()) {
                    ShowRelatorioConferenciaEstornoCommand conferenciaEstornoCommand = new ShowRelatorioConferenciaEstornoCommand(contaGourmet);
                    conferenciaEstornoCommand.setImprimirAutomaticamente(true);
                    // The number of printed copies comes from the gourmet parameters, which are
                    // read again here.
                    conferenciaEstornoCommand.setPrintNumber(EmpresaHelper
                            .getParametrosGourmetEmpresaLogada().getPrintNumberComprovanteEstorno());
                    conferenciaEstornoCommand.execute(null);
                }

               if(parametroGourmet.isGerarComprovanteEstorno()) {
                    ShowRelatorioConferenciaEstornoCommand conferenciaEstornoCommand = new ShowRelatorioConferenciaEstornoCommand(contaGourmet);
                    conferenciaEstornoCommand.setVisualizar(true);
                    conferenciaEstornoCommand.execute(null);
                }
            }
        } catch (ParametrosGourmetException e) {
            log.error("Não existe parâmetros do gourmet para empresa", e);
            MessageHelper.openErrorStatus("Não encontrado os parâmetros do gourmet", e.getMessage());
        } catch (Exception e) {
            log.error("Não foi possível gerar o relatório de conferência de consumo", e);
            MessageHelper.openErrorStatus("Não foi possível gerar a conferência de consumo", e.getMessage(), ExceptionHelper.getStackTrace(e));
        }
    }

    /**
     * Picks the tooltip text in order of precedence: transfer origin (table, then card), reversal
     * date, delivery date, else the order date. A transferred item whose source has neither table
     * nor card falls through to the later checks. Example: an item moved from table 5 gets 'O item
     * foi transferido da Mesa 5 em' plus its inclusion date, which transferirItens set at transfer
     * time.
     */
    public static String getMensagemToolTipItem(ItemContaGourmet item) {
        if (item.getContaGourmetTransferencia() != null) {
            if (item.getContaGourmetTransferencia().getMesa() != null) {
                return "O item foi transferido da Mesa " + item.getContaGourmetTransferencia().getMesa().getNumero() + " em " +
                        DateFormat.getDateTimeInstance().format(item.getDataInclusao());
            } else if (item.getContaGourmetTransferencia().getCartaoConsumo() != null) {
                return "O item foi transferido do Cartão " + item.getContaGourmetTransferencia().getCartaoConsumo().getNumero() +
                        " em " + DateFormat.getDateTimeInstance().format(item.getDataInclusao());
            }
        }
        // Each date message needs its date: a reversed item without a reversal date falls through
        // to the delivery or order message.
        if (item.isEstornado() && item.getDataEstorno() != null) {
            return "O item foi estornado desta conta em " + DateFormat.getDateTimeInstance().format(item.getDataEstorno());
        } else if (item.isEntregue() && item.getDataEntrega() != null) {
            return "O item foi entregue em " + DateFormat.getDateTimeInstance().format(item.getDataEntrega());
        } else {
            return "O item foi pedido em " + DateFormat.getDateTimeInstance().format(item.getDataInclusao());
        }
    }

    /**
     * After confirmation, marks each selected unblocked item reversed with the time and the logged
     * user. validaCancelarFinalizarConta may then cancel or close the account when nothing live
     * remains. If the user declines that second prompt, the account is reverted through the
     * EclipseLink unit of work and CANCEL is returned. An account without an id is updated in
     * memory but not saved.
     */
    public IStatus cancelarItensSelecionados(List<ItemContaGourmet> itensSelecionados) {
        // openQuestionYesNo returning YES_ID is treated as confirmation here and in the other dialogs.
        if (MessageHelper.openQuestionYesNo("Deseja realizar o estorno dos itens selecionados?") != IDialogConstants.YES_ID){
            return Status.CANCEL_STATUS;
        }

        for (ItemContaGourmet item : itensSelecionados) {
            if(item.isBloquado()){
                continue;
            }
            // Each selected item must be in the account list. indexOf uses equals, and a missing
            // item gives -1, on which get throws.
            int indexItem = contaGourmet.getProdutos().indexOf(item);
            contaGourmet.getProdutos().get(indexItem).setStatus(StatusItemContaGourmetEnum.ESTORNADO);
            contaGourmet.getProdutos().get(indexItem).setDataEstorno(new Date());
            contaGourmet.getProdutos().get(indexItem).setResponsavelCancelamento(UsuarioHelper.getUsuarioLogado());
        }
        if (!validaCancelarFinalizarConta()) {
            EntityManagerImpl entityManager = (EntityManagerImpl) VelvonorEntityManager.getEntityManager();
            UnitOfWork uow = entityManager.getUnitOfWork();
            log.info("Revertendo mudanças no objeto "+contaGourmet);
            uow.revertObject(contaGourmet);
            log.info("Mudanças revertidas");
            return Status.CANCEL_STATUS;
        }
        // Totals and the account discount are recomputed only after the second confirmation, so a
        // declined cancellation leaves them as they were.
        atualizarValoresConta();
        calcularValorTotalDescontos();
        if (contaGourmet.getId() != null) {
            salvar();
        }

        return Status.OK_STATUS;
    }

    /**
     * Removes the add-on from its item and lowers the item's surcharge by the add-on's value; a
     * 4.00 surcharge losing a 1.50 add-on drops to 2.50. The item total and the shared account are
     * then recomputed and saved.
     */
    public IStatus removerAdicionalItem(AdicionalItemContaGourmet adicional) {
        if (MessageHelper.openQuestionYesNo("Deseja remover o adicional selecionado?") != IDialogConstants.YES_ID){
            return Status.CANCEL_STATUS;
        }

        ItemContaGourmet item = adicional.getItemContaGourmet();
        item.removerAdicional(adicional);
        item.setAcrescimo(item.getAcrescimo().subtract(adicional.getValor()));
        item.calcularValorTotal();
        atualizarValoresConta();
        calcularValorTotalDescontos();
        salvar();

        return Status.OK_STATUS;
    }

    /**
     * Creates an unsaved open account dated now for the logged company; the table and the card are
     * stored as given and either may be null.
     */
    public static ContaGourmet novaContaGourmet(Mesa mesa, CartaoConsumo cartao) {
        ContaGourmet conta = new ContaGourmet();
        conta.setData(new Date());
        conta.setMesa(mesa);
        conta.setCartaoConsumo(cartao);
        conta.setEmpresa(EmpresaHelper.getEmpresaLogada());
        conta.setStatus(StatusContaGourmetEnum.ABERTA);

        return conta;
    }

    /**
     * Checks the state left by reversals and asks before changing the account. If every item is
     * reversed it becomes CANCELADA; if every item is reversed or paid it becomes FECHADA with a
     * closing date. Example: three items, two reversed and one paid, give FECHADA; three reversed
     * give CANCELADA. Returns false only when the user declines. An account with no items counts
     * as all reversed, since 0 equals 0.
     */
    public boolean validaCancelarFinalizarConta(){
        int qtdeCancelados = 0;
        int qtdePagos = 0;
        for(ItemContaGourmet i : contaGourmet.getProdutos()){
            if(i.isEstornado()){
                qtdeCancelados++;
            } else if(i.isPago()){
                qtdePagos++;
            }
        }

        if(qtdeCancelados == contaGourmet.getProdutos().size()){
            if (MessageHelper.openQuestionWarnYesNo("Ao cancelar o item a conta será cancelada automaticamente.\nDeseja prosseguir com o estorno?") != IDialogConstants.YES_ID){
                return false;
            }
            contaGourmet.setStatus(StatusContaGourmetEnum.CANCELADA);
        } else if ((qtdeCancelados + qtdePagos) == contaGourmet.getProdutos().size()){
            if (MessageHelper.openQuestionWarnYesNo("Ao cancelar o item a conta será finalizada automaticamente.\nDeseja prosseguir com o estorno?") != IDialogConstants.YES_ID){
                return false;
            }
            contaGourmet.setStatus(StatusContaGourmetEnum.FECHADA);
            contaGourmet.setDataFechamento(new Date());
        }

        return true;
    }

    /**
     * Calcula o valor da venda
     * @return BigDecimal
     */
    public BigDecimal calcularValorVenda(){
        // Sums the totals of non-reversed items and recalculates each of those totals on the way,
        // so a call has effects even when its result is discarded. A negative sum means discounts
        // exceed prices, which salvarRegistro rejects.
        BigDecimal valor = BigDecimal.ZERO;
        for (ItemContaGourmet item : contaGourmet.getProdutos()) {
            if(item.getStatus().equals(StatusItemContaGourmetEnum.ESTORNADO)){
                continue;
            }
            item.calcularValorTotal();
            valor = valor.add(item.getValorTotal());
        }

        return valor;
    }

    /**
     * Validation order matters. The account must have an identifier (table, card, client or name)
     * and a free card or table before finalizarConta saves it. Advances are read from the database
     * before saving so that the ones removed in this edit can be reversed against cash or receivables. New
     * advances get a receipt only while the account is not being finalized.
     */
    public IStatus salvarRegistro() {
        try {
            validar(getContaGourmet());

            if(calcularValorVenda().compareTo(BigDecimal.ZERO) < 0){
                throw new ValidationException("O valor dos descontos é maior que o valor de venda", null);
            }

            // A free-text name alone is enough to identify the account. StringUtils.isEmpty treats
            // null and empty as missing, but a blank name passes.
            if (contaGourmet.getMesa() == null && contaGourmet.getCartaoConsumo() == null && contaGourmet.getCliente() == null && StringUtils.isEmpty(contaGourmet.getNome())) {
                throw new ValidationException("Deve ser informada uma mesa, cartão ou cliente!", null);
            }

            if(!validarCartaoMesaEmUso().isOK()){
                return Status.CANCEL_STATUS;
            }

            // An invalid CPF or CNPJ returns CANCEL, and this method itself shows no message for
            // it.
            if(StringUtils.isNotBlank(getContaGourmet().getCpf()) && !ValidatorHelper.isCpfCnpjValido(getContaGourmet().getCpf())){
                return Status.CANCEL_STATUS;
            }

            //CARREGA OS ADIANTAMENTOS DO BANCO ANTES DE SALVAR A conta
            List<FormaPagamentoContaGourmet> listaFormas = Lists.newArrayList();
            // listaFormas is a new list, so it keeps the stored advances even if the account's own
            // list changes during finalizarConta.
            listaFormas.addAll(findAdiantamentos(getContaGourmet()));

            finalizarConta(getContaGourmet());

            if (!getContaGourmet().isFinalizar()) {
                gerarMovimentacaoAdiantamento();
            }
            conferirEstornoMovimentacaoAdiantamento(listaFormas);

            return Status.OK_STATUS;
        } catch (ValidationException e) {
            showValidationDialog(e.getMessage());
            return Status.CANCEL_STATUS;
        } catch (Exception e) {
            MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a conta mesa", e.getMessage());
            log.error("Ocorreu um erro ao salvar a conta gourmet: " + e.getMessage(), e);
            return Status.CANCEL_STATUS;
        }

    }

    /**
     * Returns CANCEL, with an error message, in two cases. One is a card in use by another
     * account. The other is a table occupied by another account while this account is not awaiting
     * payment and MesaViewModel.alterarContaMesa declines the change. The card check compares this
     * account with the one linked to the card, so the account's own card never blocks it.
     */
    public IStatus validarCartaoMesaEmUso() {
        if (contaGourmet.getCartaoConsumo() != null &&
                new CartaoConsumoService().cartaoInUse(getContaGourmet().getCartaoConsumo()) &&
                !contaGourmet.equals(getContaGourmet().getCartaoConsumo().getContaGourmet())) {

            MessageHelper.openError("Cartão nº "+contaGourmet.getCartaoConsumo().getNumero()+" ocupado. Existe outra conta em aberto para este cartão");

            return Status.CANCEL_STATUS;
        }

        if (contaGourmet.getMesa() != null
                && ContaGourmetViewModel.this.findMesaOcupada(getContaGourmet().getMesa())
                && !contaGourmet.equals(getContaGourmet().getMesa().getContaGourmet())
                && !contaGourmet.getStatus().equals(StatusContaGourmetEnum.AGUARDANDO_PAGAMENTO)) {

            // An occupied table is not rejected at once: alterarContaMesa is tried first, and only
            // a false result blocks the save.
            if(!MesaViewModel.alterarContaMesa(contaGourmet.getMesa(), contaGourmet)) {
                MessageHelper.openError("Mesa nº " + contaGourmet.getMesa().getNumero() + " ocupada. Existe outra conta em aberto para esta mesa");
                return Status.CANCEL_STATUS;
            }
        }
        return Status.OK_STATUS;
    }

    /**
     * Cancels the shared account on behalf of the logged user, reverses each advance payment and
     * saves. The save runs whatever each reversal returns, so with a closed cash register each
     * reversal shows its warning and the account is still saved as cancelled. Any exception is
     * shown and logged and returns CANCEL.
     */
    public IStatus excluirRegistro() {
        try {
        	getContaGourmet().setStatus(StatusContaGourmetEnum.CANCELADA);
        	getContaGourmet().setResponsavelCancelamento(UsuarioHelper.getUsuarioLogado());

            for (FormaPagamentoContaGourmet forma : getContaGourmet().getFormasPagamentosAdiantados()) {
                estornarMovimentacaoAdiantamento(forma);
            }
            salvar();

            return Status.OK_STATUS;
        } catch (Exception e) {
            MessageHelper.openErrorStatus("Ocorreu um erro ao cancelar a conta", e.toString());
            log.error(e);
            return Status.CANCEL_STATUS;
        }
    }

    /**
     * Prints a receipt for each advance added in this edit. salvarRegistro calls it only when the
     * account is not being finalized.
     */
    public void gerarMovimentacaoAdiantamento() {

        for (FormaPagamentoContaGourmet forma : novaListaAdiantamentos) {
            gerarComprovanteAdiantamento(forma);
        }

    }

    /**
     * A caught validation exception is reported and returns before the NFC-e editor opens. A
     * missing module or permission, or a closed cash register, also returns before anything opens.
     */
    public void emitirNfc() {
        // The note is created before any check, so an early return just discards it.
        NotaFiscalConsumidorViewModel nfcViewModel = new NotaFiscalConsumidorViewModel();
        nfcViewModel.novaNota();

        try {
            // Without the NFC-e module or the emission permission the method returns without any
            // message.
            if (!ModuloHelper.containsNotaFiscalConsumidor() || !UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoNfcEmitir()) {
                return;
            }

            //Valida abertura de caixa do usuário (true)
            if (!CaixaHelper.abrirCaixa("Seu caixa esta fechado. Abra-o primeiro para depois emitir uma nota")) {
                return;
            }

            //Valida certificado digital
            CertificadoHelper.validarCertificadoAndCsc();

            //Valida parâmetros para abertura de Ponto de Venda
            ValidatorHelper.validarAberturaPontoDeVendaNfcEditor();

        } catch (ValidationException ex) {
            new ErroDialog(ex.getMessage()).setMensagem("Ocorreu um erro ao abrir Ponto de Venda NFC-e").open();
            this.log.debug("Erro ao abrir ponto de venda nfc", ex);
            return;
        } catch (ExpiredCertificateException ex) {
            MessageHelper.openErrorStatus("Certificado digital está vencido", ex.getMessage());
            this.log.debug("Erro ao abrir ponto de venda nfc", ex);
            return;
        } catch (NoCertificateException ex) {
            MessageHelper.openErrorStatus("Não encontrado o cerificado digital", ex.getMessage());
            this.log.debug("Erro ao abrir ponto de venda nfc", ex);
            return;
        }

        // Only billed items (produtosBaixados) go into the note. The waiter becomes the seller
        // when set, and the customer, name and CPF are copied from the account.
        if (contaGourmet.getGarcom() != null) {
            nfcViewModel.getNotaFiscalConsumidor().setVendedorFuncionario(contaGourmet.getGarcom());
        }

        nfcViewModel.getNotaFiscalConsumidor().setDestinatario(contaGourmet.getCliente());
        nfcViewModel.getNotaFiscalConsumidor().setNomeDestinatario(contaGourmet.getNome());
        nfcViewModel.getNotaFiscalConsumidor().setCpfDestinatario(contaGourmet.getCpf());

        List<Produto> np = new ProdutoService().findAllNaoParametrizado();
        for (ItemContaGourmet item : contaGourmet.getProdutosBaixados()) {

            try {
                // An unparametrized product shows an error and stops the whole emission before the
                // editor opens. Any other failure on an item is reported, that item is skipped and
                // the rest continue.
                if (!np.contains(item.getProduto())) {

                    ItemNotaFiscalConsumidor itemNota = new ItemNotaFiscalConsumidor();
                    itemNota.setProduto(item.getProduto());
                    itemNota.setQuantidade(item.getQuantidade());
                    // The unit value includes the surcharge, and the line total is quantity
                    // times that same unit value.
                    itemNota.setValorUnitario(item.getValorItem().add(item.getAcrescimo()));
                    itemNota.setValorDesconto(item.getDesconto());
                    itemNota.setDescricaoProduto(item.getDescricaoProduto());
                    // Example: price 10.00, surcharge 2.00 and quantity 3 give a unit value of
                    // 12.00 and a total of 36.00. The discount stays in its own field and is not
                    // subtracted here.
                    itemNota.setValorTotal(MoneyHelper.multiplicar(item.getQuantidade(), item.getValorItem().add(item.getAcrescimo())));

                    // Tax rates, CSTs, CFOP and item type come from the consumer-sale taxation for
                    // the product at the current date, using the company's default NFC-e CFOP.
                    AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVendaConsumidorFinal(item.getProduto(), new Date(), PreferenciaHelper.getPreferenciaEmpresaLogada().getCfopPadraoNfc());
                    itemNota.setAliquotaIcms(trib.aliquotaIcms());
                    itemNota.setAliquotaPis(trib.aliquotaPis());
                    itemNota.setAliquotaCofins(trib.aliquotaCofins());
                    itemNota.setCstIcms(trib.getCstIcms());
                    itemNota.setCstPisCofins(trib.getCstPisCofins());
                    itemNota.setCfop(trib.getCfop());
                    itemNota.setTipoItem(trib.getTipoItem());

                    // Positions are 1-based in insertion order: the first added item gets 1, the
                    // next 2.
                    itemNota.setPosicaoItem(nfcViewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().size() + 1);
                    itemNota.setNotaFiscalConsumidor(nfcViewModel.getNotaFiscalConsumidor());
                    itemNota.setBloqueado(true);

                    nfcViewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().add(itemNota);
                } else {
                    MessageHelper.openError("Produto sem parametrização", "O produto não pode ser vendido\nO produto ou seu NCM não possui parametrização. Verifique");
                    return;
                }
            } catch (Exception e) {
                NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar os produtos a nota.");
                log.error("Ocorreu um erro ao adicionar os produtos a nota fiscal de consumidor: "+e.getMessage(), e);
            }
        }
        // The note keeps a link back to the account before the NFC-e point-of-sale editor opens.
        nfcViewModel.getNotaFiscalConsumidor().setContaGourmet(contaGourmet);

        VelvonorEditor.abrirEditor(
                new PontoDeVendaNfcEditorInput(nfcViewModel),
                "br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor");
    }

    /**
     * Builds a sales-auxiliary document from the billed items and opens it in its editor. Group,
     * nature and settlement account come from the company preferences. Missing preferences stop
     * the method, while a company without a linked client/supplier is only logged and the method
     * goes on.
     */
    public void emitirAuxiliarVenda(){
        if(PreferenciaHelper.getPreferenciaEmpresaLogada() == null){
            NotifierHelper.notifyErro("Ocorreu um erro", "Não encontrada as preferências da empresa");
            return;
        }

        ClienteFornecedor cliFor = EmpresaHelper.getEmpresaLogada().getCliFor();
        if (cliFor == null) {
            try {
                // The exception is thrown and caught at once, so its only effect is the logged
                // stack trace; the flow continues.
                throw new Exception("Não existe um cliente/fornecedor associado à empresa. Favor verificar.");
            } catch (Exception e1) {
                log.error("Cadastro de empresa incompleto. Verifique isso imediatamente!",e1);
            }
        }

        AuxiliarVenda auxiliar = new AuxiliarVenda();
        if (contaGourmet.getGarcom() != null) {
            auxiliar.setVendedor(contaGourmet.getGarcom());
        }

        auxiliar.setClienteFornecedor(contaGourmet.getCliente());
        auxiliar.setNomeCliente(contaGourmet.getNome());
        auxiliar.setCpfCliente(contaGourmet.getCpf());

        auxiliar.setGrupo(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoAuxiliar());
        auxiliar.setNatureza(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoAuxiliar());
        auxiliar.setContaBaixa(PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoAuxiliar());

        List<Produto> np = new ProdutoService().findAllNaoParametrizado();
        for (ItemContaGourmet item : contaGourmet.getProdutosBaixados()) {
            try {
                if (!np.contains(item.getProduto())) {

                    ProdutoAuxiliarVenda produtoAuxiliar = new ProdutoAuxiliarVenda();
                    produtoAuxiliar.setProduto(item.getProduto());
                    produtoAuxiliar.setQuantidade(item.getQuantidade());
                    produtoAuxiliar.setValor(item.getValorItem().add(item.getAcrescimo()));
                    produtoAuxiliar.setDesconto(item.getDesconto());
                    produtoAuxiliar.setDescricaoProduto(item.getDescricaoProduto());
                    // The unit value includes the surcharge but the line total leaves it out.
                    // Price 10.00, surcharge 2.00, quantity 3 and discount 1.00 give a unit value
                    // of 12.00 and a total of 29.00.
                    produtoAuxiliar.setValorTotal(MoneyHelper.multiplicar(item.getQuantidade(), item.getValorItem()).subtract(item.getDesconto()));
                    produtoAuxiliar.setAuxiliarVenda(auxiliar);
                    produtoAuxiliar.setBloqueado(true);
                    auxiliar.getProdutos().add(produtoAuxiliar);
                } else {
                    // As on the NFC-e path, an unparametrized product aborts before the editor
                    // opens; other item errors are reported and that item is skipped.
                    MessageHelper.openError("Produto sem parametrização", "O produto não pode ser vendido\nO produto ou seu NCM não possui parametrização. Verifique");
                    return;
                }
            } catch (Exception e) {
                NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar os produtos ao auxiliar.");
                log.error("Ocorreu um erro ao adicionar os produtos ao auxiliar de venda: "+e.getMessage(), e);
            }
        }

        auxiliar.setEmpresa(EmpresaHelper.getEmpresaLogada());
        auxiliar.setContaGourmet(getContaGourmet());
        VelvonorEditor.abrirEditor(
                new AuxiliarVendaEditorInput(auxiliar),
                "br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor");
    }

    /**
     * Builds a one-unit item for the given account from the product's commercial price, with no
     * discount and no dates other than inclusion. The item is not added to the account's product
     * list.
     */
    public ItemContaGourmet converterProduto(Produto produto, ContaGourmet contaGourmet) {
        ItemContaGourmet icg = new ItemContaGourmet();

        icg.setDesconto(BigDecimal.ZERO);
        icg.setValorItem(produto.getValorUnitarioComercial());
        icg.setValorTotal(produto.getValorUnitarioComercial());
        icg.setQuantidade(BigDecimal.ONE);
        icg.setDataInclusao(new Date());
        icg.setDataEstorno(null);
        icg.setDataEntrega(null);
        icg.setContaGourmetTransferencia(null);
        icg.setProduto(produto);
        icg.setContaGourmet(contaGourmet);
        icg.setDescricaoProduto(produto.getDescricao());
        return icg;
    }

    /**
     * Billing runs only for a stored account that is still ABERTA. The dialog's selected items
     * become produtosBaixados and its finalize choice becomes the finalizar flag; emitirNfc reads
     * the items and finalizarConta reads both.
     */
    public void openFaturamentoNfc() {
        if (getContaGourmet().getId() != null && ContaGourmetViewModel.this.isAberta(getContaGourmet())) {

            /** Selecionar os itens para faturar na NFC-e **/
            SelecioanarItensFaturamentoGourmetDialog dialog = new SelecioanarItensFaturamentoGourmetDialog(getContaGourmet());

            if (dialog.open() == Dialog.OK) {
                getContaGourmet().setProdutosBaixados(dialog.getItensSelecionados());
                getContaGourmet().setFinalizar(dialog.isFinalizarVenda());
                emitirNfc();
            }
        }
    }

    /**
     * Same selection as openFaturamentoNfc, handed to emitirAuxiliarVenda instead.
     */
    public void openFaturamentoAuxiliarVenda(){
        if (getContaGourmet().getId() != null && ContaGourmetViewModel.this.isAberta(getContaGourmet())) {

            /** Selecionar os itens para faturar no auxiliar **/
            SelecioanarItensFaturamentoGourmetDialog dialog = new SelecioanarItensFaturamentoGourmetDialog(getContaGourmet());

            if (dialog.open() == Dialog.OK) {
                getContaGourmet().setProdutosBaixados(dialog.getItensSelecionados());
                getContaGourmet().setFinalizar(dialog.isFinalizarVenda());
                emitirAuxiliarVenda();
            }
        }
    }

    /**
     * Sets the item's service fee from the account's fee rate and the item's current total through
     * MoneyHelper.calcularValorPercentual. With a null, zero or negative rate, the item's existing
     * fee is left unchanged.
     */
    public void inserirTaxaServicoItem(ItemContaGourmet item) {
        if (contaGourmet.getTaxaServico() != null && contaGourmet.getTaxaServico().compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal valorTaxa = MoneyHelper.calcularValorPercentual(item.getValorTotal(), contaGourmet.getTaxaServico());
            item.setValorTaxaServico(valorTaxa);
        }
    }

    /**
     * Zeroes every positive item service fee, reversed items included. The calcularValorVenda call
     * recalculates live item totals, and its sum is discarded.
     */
    public void removerTaxaServicoItens() {
        for (ItemContaGourmet item : contaGourmet.getProdutos()) {
            if (item.getValorTaxaServico() != null && item.getValorTaxaServico().compareTo(BigDecimal.ZERO) > 0) {
                item.setValorTaxaServico(BigDecimal.ZERO);
            }
        }
        calcularValorVenda();
    }

    /**
     * Clears and reapplies the service fee on every item, reversed ones included, then stores the
     * sum of item fees as the account surcharge.
     */
    public void atualizarTaxaServicoItens() {
        removerTaxaServicoItens();

        BigDecimal vlrTaxaServico = BigDecimal.ZERO;
        for (ItemContaGourmet item : contaGourmet.getProdutos()) {
            inserirTaxaServicoItem(item);
            vlrTaxaServico = vlrTaxaServico.add(item.getValorTaxaServico());
        }
        contaGourmet.setAcrescimo(vlrTaxaServico);
        calcularValorVenda();
    }

    /**
     * Delegates to the inherited findAllAdiantamentos; salvarRegistro reads the stored advances
     * through this method.
     */
    public List<FormaPagamentoContaGourmet> findAdiantamentos(ContaGourmet conta) {
        return findAllAdiantamentos(conta);
    }

    /**
     * Prints or previews an advance receipt with the printer type from the company's print
     * parameters. Automatic printing follows the NFC-e auto-print flag, and the preview shows
     * unless receipt auto-print is on, so both can happen. Execution errors are only logged.
     */
    public void gerarComprovanteAdiantamento(FormaPagamentoContaGourmet forma) {
        try {
            ShowComprovanteAdiantamentoContaGourmet command = new ShowComprovanteAdiantamentoContaGourmet(forma,
                    ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
                            .getTipoImpressoraRelatorioComprovanteAdiantamentoContaGourmet());

            command.setImprimirAutomaticamente(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteNFCe());
            command.setVisualizar(!ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteComprovanteAdiantamentoContaGourmet());
            command.execute(null);
        } catch (ExecutionException e) {
            log.error("Não foi possível gerar o relatório de comprovate de adiantamento",e);
        }
    }

    /**
     * Reverses one advance payment. Linked receivable accounts are cancelled through
     * ContaPagarReceberViewModel when any exist; otherwise the advance's cash movements get
     * reversal entries. Without an open cash register for the logged user it warns and returns
     * CANCEL, and conferirEstornoMovimentacaoAdiantamento stops on that.
     */
    public IStatus estornarMovimentacaoAdiantamento(FormaPagamentoContaGourmet forma) {
        Caixa caixa = UsuarioHelper.getCaixaUsuarioLogado();
        //Verificar se caixa está aberto
        if (caixa == null) {
            MessageHelper.openWarning("Seu caixa está fechado. Abra-o primeiro para depois realizar o estorno.");
            return Status.CANCEL_STATUS;
        }

        List<ContaPagarReceber> contas = new ContaPagarReceberService().findFormaPagamentoContasContaGourmet(forma);
        if (contas != null && !contas.isEmpty()) {
            ContaPagarReceberViewModel contaPagarReceberViewModel = new ContaPagarReceberViewModel();
            contaPagarReceberViewModel.cancelarContas(contas, new StringBuilder("Cancelamento de adiantamento da ")
                    .append("Conta Gourmet Nº ")
                    .append(forma.getContaGourmet().getId())
                    .toString());
        } else {
            gerarMovimentacaoCaixa(new StringBuilder("Cancelamento de adiantamento da Conta Gourmet Nº")
                    .append(forma.getContaGourmet().getId())
                    .toString(), forma);
        }

        return Status.OK_STATUS;
    }

    /**
     * Creates a reversal entry for the full value of each cash movement of the advance, with the
     * client name appended to the message, or 'não identificado' when the sale has no client. Each
     * movement must have a sale auxiliary, since its client is read without a null check.
     */
    private void gerarMovimentacaoCaixa(String msg, FormaPagamentoContaGourmet formaPagamentoContaGourmet) {
        List<MovimentacaoCaixa> movimentacoesOrigem = new MovimentacaoCaixaService().findMovimentacaoAdiantamentoByParcelaPagamentoContaGourmet(formaPagamentoContaGourmet);
        for (MovimentacaoCaixa mov : movimentacoesOrigem) {
            String nome = "não identificado";

            ClienteFornecedor destinatario = mov.getAuxiliarVenda().getClienteFornecedor();
            if (destinatario != null) {
                // Natural persons are named by nomeFantasia, others by razaoSocial.
                nome = destinatario.isPessoaFisica() ? destinatario.getNomeFantasia() : destinatario.getRazaoSocial();
            }
            new MovimentacaoCaixaService().gerarEstornoContaGourmet(mov, msg + ". Cliente: " + nome, mov.getValor(), formaPagamentoContaGourmet);
        }
    }

    /**
     * Reverses each advance that was stored before the save but no longer appears on the account,
     * matching by id. Example: stored ids 1, 2 and 3, with 1 and 3 still present, reverse only 2.
     * It stops at the first reversal that is not OK and leaves later ones untouched. Accounts
     * without an id are skipped.
     */
    public void conferirEstornoMovimentacaoAdiantamento(List<FormaPagamentoContaGourmet> listaFormaBanco) {
        if(this.contaGourmet == null || this.contaGourmet.getId() == null){
            return;
        }

        List<FormaPagamentoContaGourmet> formasNovas = this.contaGourmet.getFormasPagamentosAdiantados();
        List<Long> idList = formasNovas.stream()
                .map(FormaPagamentoContaGourmet::getId)
                .collect(Collectors.toList());
        for (FormaPagamentoContaGourmet forma : listaFormaBanco) {
            if (idList.contains(forma.getId())) {
                continue;
            }
            // The status is compared by identity with OK_STATUS, the value
            // estornarMovimentacaoAdiantamento returns on success.
            if (estornarMovimentacaoAdiantamento(forma) != Status.OK_STATUS) {
                return;
            }
        }
    }

    /**
     * Acts only when valorTroco is negative, meaning change is due. For -5.00 it stores 5.00 as
     * the account's change and then assigns it to a payment; zero or positive values change
     * nothing.
     */
    public void setarTroco() {
        if (this.valorTroco.compareTo(BigDecimal.ZERO) >= 0) {
            return;
        }
        this.contaGourmet.setTroco(this.valorTroco.negate());
        lancarValorTrocoNoPagamento();
    }

    /**
     * Assigns the account's change to one advance payment, searching cash first, then cheque, then
     * credit or debit card, then voucher. Within a kind, a payment whose change already equals the
     * amount ends the search. Otherwise the first payment whose paid amount exceeds the change
     * gets that change, and its value is reduced by it: paid 50.00 with change 5.00 gives value
     * 45.00. A payment of exactly the change amount does not qualify.
     */
    public void lancarValorTrocoNoPagamento(){
        if(this.contaGourmet.getValorTroco() != null && this.contaGourmet.getValorTroco().compareTo(BigDecimal.ZERO) > 0){
            for(FormaPagamentoContaGourmet pgto : this.contaGourmet.getFormasPagamentosAdiantados()){
                if(pgto.getForma().equals(FormaPagamentoEnum.DINHEIRO)){
                    if(pgto.getTroco().compareTo(this.contaGourmet.getValorTroco()) == 0){
                        return;
                    }
                    if(pgto.getValorPago().compareTo(this.contaGourmet.getValorTroco()) > 0){
                        pgto.setTroco(this.contaGourmet.getValorTroco());
                        pgto.setValor(pgto.getValorPago().subtract(this.contaGourmet.getValorTroco()));
                        return;
                    }
                }
            }
            for(FormaPagamentoContaGourmet pgto : this.contaGourmet.getFormasPagamentosAdiantados()){
                if(pgto.getForma().equals(FormaPagamentoEnum.CHEQUE)){
                    if(pgto.getTroco().compareTo(this.contaGourmet.getValorTroco()) == 0){
                        return;
                    }
                    if(pgto.getValorPago().compareTo(this.contaGourmet.getValorTroco()) > 0){
                        pgto.setTroco(this.contaGourmet.getValorTroco());
                        pgto.setValor(pgto.getValorPago().subtract(this.contaGourmet.getValorTroco()));
                        return;
                    }
                }
            }
            for(FormaPagamentoContaGourmet pgto : this.contaGourmet.getFormasPagamentosAdiantados()){
                if(pgto.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO) || pgto.getForma().equals(FormaPagamentoEnum.CARTAODEBITO)){
                    if(pgto.getTroco().compareTo(this.contaGourmet.getValorTroco()) == 0){
                        return;
                    }
                    if(pgto.getValorPago().compareTo(this.contaGourmet.getValorTroco()) > 0){
                        pgto.setTroco(this.contaGourmet.getValorTroco());
                        pgto.setValor(pgto.getValorPago().subtract(this.contaGourmet.getValorTroco()));
                        return;
                    }
                }
            }
            for(FormaPagamentoContaGourmet pgto : this.contaGourmet.getFormasPagamentosAdiantados()){
                if(pgto.getForma().equals(FormaPagamentoEnum.VALE)){
                    if(pgto.getTroco().compareTo(this.contaGourmet.getValorTroco()) == 0){
                        return;
                    }
                    if(pgto.getValorPago().compareTo(this.contaGourmet.getValorTroco()) > 0){
                        pgto.setTroco(this.contaGourmet.getValorTroco());
                        pgto.setValor(pgto.getValorPago().subtract(this.contaGourmet.getValorTroco()));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Keeps in listaNovosAdicionais only add-ons whose item is stored and drops those of unsaved
     * items (null id). The loop walks a copy, so removing from the original list does not disturb
     * the iteration.
     */
    public void verificarRemoverItensComplemento() {
        List<AdicionalItemContaGourmet> listaAdicionais = Lists.newArrayList();
        listaAdicionais.addAll(listaNovosAdicionais);

        for (AdicionalItemContaGourmet adicional : listaAdicionais) {
            if (adicional.getItemContaGourmet().getId() == null) {
                listaNovosAdicionais.remove(adicional);
            }
        }
    }

    public BigDecimal getValorTroco() {
        return valorTroco;
    }

    public void setValorTroco(BigDecimal valorTroco) {
        this.valorTroco = valorTroco;
    }

    public List<FormaPagamentoContaGourmet> getNovaListaAdiantamentos() {
        return novaListaAdiantamentos;
    }

    public void setNovaListaAdiantamentos(List<FormaPagamentoContaGourmet> novaListaAdiantamentos) {
        this.novaListaAdiantamentos = novaListaAdiantamentos;
    }

    public List<AdicionalItemContaGourmet> getListaNovosAdicionais() {
        return listaNovosAdicionais;
    }

    public void setListaNovosAdicionais(List<AdicionalItemContaGourmet> listaNovosAdicionais) {
        this.listaNovosAdicionais = listaNovosAdicionais;
    }

    /**
     * Returns false only when the company requires a password below the minimum price, the item is
     * below its product's minimum and the password dialog is not confirmed. The product is first
     * refreshed from the database, so the current minimum is used.
     */
    public boolean validarValorAbaixoMinimoItem(ItemContaGourmet item) {
        boolean valido = true;
        if(PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()){
            StringBuilder sbProdutos = new StringBuilder();

            EntityManagerHelper.refresh(item.getProduto());

            if(!new ProdutoService().validarValorMinimo(item.getProduto(), item.getValorItem(), item.getDesconto(), item.getQuantidade())){
                // Descriptions longer than 20 characters are cut to 17 plus '...', which keeps
                // them at 20 characters.
                if(item.getDescricaoProduto().length() > 20){
                    sbProdutos.append(item.getDescricaoProduto().substring(0, 17)).append("...");
                } else {
                    sbProdutos.append(item.getDescricaoProduto());
                }
                sbProdutos.append(". Valor mínimo: ");
                // The minimum is quantity times the product's minimum value; the informed amount
                // is price times quantity minus discount. Quantity 2, minimum 5.00, price 4.50 and
                // no discount show 10.00 against 9.00.
                sbProdutos.append(NumberFormat.getCurrencyInstance().format(item.getQuantidade().multiply(item.getProduto().getValorMinimo())));
                sbProdutos.append(" - Informado: ");
                sbProdutos.append(NumberFormat.getCurrencyInstance().format(
                        MoneyHelper.subtrair(item.getValorItem().multiply(item.getQuantidade()), item.getDesconto())));
                sbProdutos.append("\n");
            }

            // Only the check above writes to the builder, so an empty text means the item passed
            // and no password is requested.
            if(!sbProdutos.toString().isEmpty()){
                SolicitacaoSenhaDetailsDialog dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", sbProdutos.toString());
                if(dialog.open() != Dialog.OK){
                    valido = false;
                }
            }
        }

        return valido;
    }
}
