/*
 * Turns a typed or scanned entry into sale lines for many kinds of documents, and recalculates
 * promotion and liquidation discounts on those lines. Each public adicionar method first calls
 * buscarAdicionarProduto. That method parses the entry, looks up the product (falling back to a
 * scale label), checks its price and tax setup, reads a weight when needed, and leaves product,
 * quantity, unit price and totals in inherited instance fields. The calling method then sums
 * quantities already on the document, validates stock, and adds one line, or one line per kit
 * component, through the document's view model or service. The static discount methods expand
 * same-product lines into unit clones, assign promotions per unit, then spread the discounts back
 * over the real lines; atualizarDescontos and setDescontoPromocao share two static fields for
 * this.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.exceptions.NullComponentesPizzaException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.helpers.operadores.OperadoresMultiplicacaoAbstract;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemVenda;
import br.com.velvonor.ecf.aplicacao.services.AuxiliarVendaService;
import br.com.velvonor.ecf.aplicacao.services.BalancaService;
import br.com.velvonor.ecf.aplicacao.services.ConsignacaoService;
import br.com.velvonor.ecf.aplicacao.services.LiquidacaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.PromocaoProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaGourmetViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.DeliveryViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.DevolucaoTrocaProdutoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrdemServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoCompraViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.CupomFiscalViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.cfe.ItemCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusItemContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.StatusDeliveryEnum;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.ItemDevolucaoTroca;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ItemConsignacao;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemUsoConsumo;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.pedidocompra.ItemPedidoCompra;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.ItemKitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.LiquidacaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.QuantidadePromocaoEnum;
import br.com.velvonor.ecf.telas.dialogs.AlterarValorProdutoDialog;

import com.google.common.collect.Lists;

import java.awt.Toolkit;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.eclipse.jface.window.Window;

/**
 * Per-entry state (product, quantity, unit price, totals, kit, typed code and quantity text) is
 * held in inherited fields. buscarAdicionarProduto fills those fields and the calling adicionar
 * method reads them back, so calls on one instance must not interleave. The static members work
 * only on their arguments, the static service fields and the two static fields below.
 */
public class ProdutoHelper extends OperadoresMultiplicacaoAbstract {

    /**
     * Promotion units not yet handed to a line. atualizarDescontos copies it from its
     * per-promotion count, and setDescontoPromocao consumes it as lines take their share. Being
     * static, it is shared by every caller and is meaningful only during an atualizarDescontos
     * pass.
     */
    private static Map<PromocaoProduto, BigDecimal> mapPromocoesRestante;
    /**
     * Units of the current line not yet covered by an IGUAL promotion. atualizarDescontos sets it
     * to the line quantity before each round of setDescontoPromocao calls, and those calls lower
     * it.
     */
    private static BigDecimal quantidadeRestatante;

    /**
     * Called when the catalog lookup fails: reads a 13-character scale label, looks up the product
     * by the embedded code and derives the quantity from the embedded price. Returns the label
     * price, or null after a beep and warning when the format or the lookup fails. On success,
     * this.produto and quantidadeString are set. Example: "2000100012505" gives code "0001" and
     * price "00012.50" = 12.50; at a unit price of 25.00 the quantity is 0.5000. The final
     * character is never read.
     */
    private BigDecimal verificarProdutoBalanca() {
        BigDecimal valorProdutoPeso = null;
        // Etiqueta de balança: "2" + código (4 dígitos) + valor (5 inteiros e 2 decimais) + verificador
        if (!this.codigoIntero.startsWith("2") || this.codigoIntero.length() != 13) {
            beepMensagem();
            MessageHelper.openWarning(new StringBuilder("Nenhum produto com o código interno (").append(this.codigoIntero).append(") encontrado").toString());
        } else {
            String codigo = this.codigoIntero.substring(1, 5);
            String valor = new StringBuilder().append(this.codigoIntero.substring(5, 10)).append(".").append(this.codigoIntero.substring(10, 12)).toString();
            valorProdutoPeso = new BigDecimal(valor);
            this.produto = this.produtoService.findByCodigoInternoOrEAN(codigo);
            if (this.produto != null) {
                // Divides at 10 decimal places with HALF_EVEN before rounding to four, so label
                // price ÷ unit price becomes the quantity. A zero unit price would make divide
                // throw ArithmeticException.
                BigDecimal quantidadePeso = MoneyHelper.arredondarQuatroCasas(valorProdutoPeso.divide(this.produto.getValorUnitarioComercial(), 10, RoundingMode.HALF_EVEN));
                // The quantity is stored as text, so buscarAdicionarProduto parses it later
                // exactly like a typed quantity.
                this.quantidadeString = MoneyHelper.arredondarQuatroCasas(quantidadePeso).toString();
            } else {
                beepMensagem();
                MessageHelper.openWarning(new StringBuilder("Nenhum produto com o código interno (").append(codigo).append(") encontrado").toString());
                // Clears the price too, so the caller sees null for both product and label value.
                valorProdutoPeso = null;
            }
        }
        return valorProdutoPeso;
    }

    /**
     * Builds a new BalancaService for each weighing, bound to the scale BalancaHelper currently
     * holds. A null result is treated by the caller as no weight, and the typed quantity is used
     * instead.
     */
    private BigDecimal solicitaPeso() {
        BalancaService serviceBalanca = new BalancaService();
        serviceBalanca.setBalanca(BalancaHelper.getBalanca());
        return serviceBalanca.buscarPeso();
    }

    /**
     * Looks for this.produto among the kit's components and returns the pair (discount as a
     * percentage of that component's line value, component quantity per kit). Example: discount 2,
     * unit value 10, quantity 4 gives 2 × 100 / 40 = 5, and 4. If this.produto is not a component,
     * both values are zero.
     */
    private Pair<BigDecimal, BigDecimal> getQuantidadeDescontoItemKitProduto(Produto produto) {
        List<ItemKitProduto> itemKit = produto.getKitProduto().getItemKit();
        for (ItemKitProduto itemKitProduto : itemKit) {
            if (itemKitProduto.getProduto().equals(this.produto)) {
                return new Pair(MoneyHelper.dividir(MoneyHelper.multiplicar(itemKitProduto.getDesconto(), MoneyHelper.ONE_HUNDRED), itemKitProduto.getValorProduto()
                                .multiply(itemKitProduto.getQuantidade()), 10), itemKitProduto.getQuantidade());
            }
        }
        return new Pair(BigDecimal.ZERO, BigDecimal.ZERO);
    }

    /**
     * Shared first step of every adicionar method: parses the entry, resolves and validates the
     * product, and fills quantidade, valorUnitario, totalProduto and totalDesconto. Returns false,
     * without touching those quantity and price fields, when the code is empty, no product is
     * found, a non-positive price is not confirmed in the dialog, or tax parameters are missing. A
     * null tabelaPreco means the product's own unit price is used.
     */
    private boolean buscarAdicionarProduto(String eanQuantidade, TabelaPreco tabelaPreco) {
        this.setProdutoOuServico(StringProdutoServicoEnum.PRODUTO);
        BigDecimal valorProdutoPeso = null;
        // The code below relies on verificarOperadores having set codigoIntero and
        // quantidadeString from the raw entry.
        verificarOperadores(eanQuantidade);
        if (this.codigoIntero == null || this.codigoIntero.isEmpty()) {
            return false;
        }
        // A company preference picks the lookup key: manufacturer code or internal code, or else
        // internal code or EAN.
        if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarCodigoFabricante()) {
            this.produto = this.produtoService.findByCodigoFabricanteOrInterno(this.codigoIntero);
        } else {
            this.produto = this.produtoService.findByCodigoInternoOrEAN(this.codigoIntero);
        }
        // The entry is tried as a scale label only when the catalog lookup fails. Otherwise
        // valorProdutoPeso stays null, which disables the label correction near the end.
        if (this.produto == null) {
            valorProdutoPeso = verificarProdutoBalanca();
        }
        if (this.produto == null) {
            return false;
        }
        // A kit product becomes the current kit, and the quantity branch below tests against that
        // kit.
        if (this.produto.isKitProduto()) {
            setKitProduto(this.produto);
        }
        // compareTo(...) < 1 means a price of zero or less; pizza components are exempt. Selling
        // continues only if the dialog, given the product, closes with OK.
        if (!this.produto.isComponentePizza() && this.produto.getValorUnitarioComercial().compareTo(BigDecimal.ZERO) < 1) {
            AlterarValorProdutoDialog alterarValorDialog = new AlterarValorProdutoDialog(this.produto);
            if (alterarValorDialog.open() != Window.OK) {
                beepMensagem();
                MessageHelper.openError("Produto sem valor", "O produto não pode ser vendido pois não possui valor unitário de venda.\nVerifique o cadastro do produto!");
                return false;
            }
        }
        // A non-null result means the product has no tax parameters, so the sale is refused.
        if (this.produtoService.findByIDNaoParametrizado(this.produto) != null) {
            beepMensagem();
            MessageHelper.openError("Produto sem parametrização de tributação",
                    "O produto não pode ser vendido pois não possui parâmetros de tributação.\nInsira um parâmetro de NCM, de produto ou insira a parametrização geral.");
            return false;
        }
        BigDecimal peso = BigDecimal.ZERO;
        // Tare precedence: the product's own tare, then its department's, then the connected
        // scale's; with none, nothing is subtracted. Example: a reading of 1.250 with a 0.050 tare
        // gives 1.200.
        if (this.produto.isUtilizaBalanca()) {
            BigDecimal desconto = BigDecimal.ZERO;
            if (this.produto.getTara() != null) {
                desconto = this.produto.getTara().getValorTara();
            } else if ((this.produto.getDepartamento() != null) && (this.produto.getDepartamento().getTara() != null)) {
                desconto = this.produto.getDepartamento().getTara().getValorTara();
            } else if ((BalancaHelper.getBalanca() != null) && (BalancaHelper.getBalanca().getTara() != null)) {
                desconto = BalancaHelper.getBalanca().getTara().getValorTara();
            }
            peso = solicitaPeso();
            // A null reading stays null and is treated as no weight below.
            if (peso != null) {
                peso = peso.subtract(desconto);
            }
        }
        // Without a kit, a positive net weight wins over the typed quantity. A null, zero or
        // negative weight, including a tare larger than the reading, falls back to the typed text.
        // Commas become dots and only the exact text "0" is replaced by 1, so "1,5" gives 1.5.
        // Non-numeric text makes the BigDecimal constructor throw NumberFormatException.
        if (getKitProduto() == null) {
            if ((peso == null) || (peso.compareTo(BigDecimal.ZERO) <= 0)) {
                this.quantidadeString = this.quantidadeString.replace(",", ".");
                this.quantidade = new BigDecimal(!this.quantidadeString.equals("0") ? this.quantidadeString : "1");
            } else {
                this.quantidade = peso;
            }
        } else {
            // For kits, any weight read above is ignored and the typed quantity is always used.
            this.quantidadeString = this.quantidadeString.replace(",", ".");
            this.quantidade = new BigDecimal(!this.quantidadeString.equals("0") ? this.quantidadeString : "1");
            // For a kit component, the typed quantity is multiplied by this product's quantity
            // inside the kit.
            if (!this.produto.equals(getKitProduto())) {
                // Example: typed 3 with 2 units per kit gives 6. If this.produto is not found in
                // the kit, the right value is zero and so is the quantity.
                this.quantidade = MoneyHelper.multiplicar(this.quantidade, getQuantidadeDescontoItemKitProduto(getKitProduto()).getRight());
            }
        }
        // Rounded to four places whichever branch produced the quantity.
        this.quantidade = MoneyHelper.arredondarQuatroCasas(this.quantidade);
        BigDecimal diferenca = BigDecimal.ZERO;
        this.valorUnitario = this.produto.getValorUnitarioComercial();
        // A price table overrides the catalog price through TabelaPrecoHelper.
        if (tabelaPreco != null) {
            this.valorUnitario = TabelaPrecoHelper.calcularValorProduto(this.produto, tabelaPreco);
        }
        // Scale-label correction. If quantity × unit price overshoots the label price by more than
        // 0.01, 0.001 is taken off once. Example: a 600.00 label at 900.00 per unit with quantity
        // 0.6667 gives 600.03, which is 0.03 over, so the quantity becomes 0.6657. An overshoot of
        // exactly 0.01, or any undershoot, is left alone.
        if (valorProdutoPeso != null) {
            diferenca = this.quantidade.multiply(this.valorUnitario).subtract(valorProdutoPeso);
            if (diferenca.compareTo(new BigDecimal("0.01")) >= 1) {
                this.quantidade = this.quantidade.subtract(new BigDecimal("0.001"));
            }
        }
        // Line total before discounts. The discount starts at zero, and the discount routines or
        // the callers' kit logic set it later.
        this.totalProduto = MoneyHelper.multiplicar(this.quantidade, this.valorUnitario);
        this.totalDesconto = BigDecimal.ZERO;
        return true;
    }

    /**
     * Adds the entry to an auxiliary sale and returns the lines added. Returns an empty list when
     * the search or a stock check fails, or when a kit component cannot be added. Quantities
     * already on the sale for the same product count toward the stock check: entering 2 with 3
     * already present checks stock for 5.
     */
    public List<ProdutoAuxiliarVenda> adicionarProdutoAuxiliarVenda(String eanQuantidade, AuxiliarVendaService service) throws Exception {
        List<ProdutoAuxiliarVenda> produtosAux = Lists.newArrayList();
        if (buscarAdicionarProduto(eanQuantidade, service.getAuxiliarVenda().getTabelaPreco())) {
            BigDecimal qtde = this.quantidade;
            if (!service.getAuxiliarVenda().getProdutos().isEmpty()) {
                for (ProdutoAuxiliarVenda item : service.getAuxiliarVenda().getProdutos()) {
                    if ((item.getProduto().equals(this.produto)) || ((item.getKitProduto() != null) && (item.getKitProduto().equals(getKitProduto()))
                                    && (item.getProduto().equals(this.produto)))) {
                        qtde = qtde.add(item.getQuantidade());
                    }
                }
            }
            // Pizza components with custom assembly are refused by exception, not by return value.
            if (this.produto.isComponentePizza() && this.produto.getPizza().isMontagemPersonalizada()) {
                throw new NullComponentesPizzaException("Somente permitido a comercialização deste item no Delivery ou Comanda!");
            }
            // Three stock checks on the accumulated quantity (available, reserved, minimum); the
            // first failure ends the entry.
            if (!ValidatorHelper.validarEstoqueProduto(this.produto, qtde)) {
                return Collections.emptyList();
            }
            if (!ValidatorHelper.validarEstoqueReservadoProduto(this.produto, qtde)) {
                return Collections.emptyList();
            }
            if (!ValidatorHelper.validarEstoqueMinimo(this.produto, qtde)) {
                return Collections.emptyList();
            }
            // Kit expansion: each component becomes its own line, with quantity = typed ×
            // component quantity and discount = typed × component discount. Example: typed 2, 3
            // per kit at 0.50 discount gives 6 units and 1.00. The sequence number passed is the
            // current line count plus one.
            if (this.produto.isKitProduto()) {
            	this.setKitProduto(this.produto);
                for (ItemKitProduto itemKit : this.produto.getKitProduto().getItemKit()) {
                    // codigoIntero is cleared so the next entry starts without a code.
                    // quantidadeString is kept for the remaining components, with null or "0" read
                    // as 1.
                    this.codigoIntero = null;
                    this.quantidadeString = ((this.quantidadeString == null) || (this.quantidadeString.equals("0")) ? "1" : this.quantidadeString);
                    BigDecimal qtdeItensKit = new BigDecimal(this.quantidadeString).multiply(itemKit.getQuantidade());
                    BigDecimal desconto = new BigDecimal(this.quantidadeString).multiply(itemKit.getDesconto());
                    ProdutoAuxiliarVenda adicionarProdutoAuxiliarVenda = service.adicionarProdutoAuxiliarVenda(itemKit.getProduto(), qtdeItensKit, desconto,
                        itemKit.getValorProduto(), service.getAuxiliarVenda().getProdutos().size() + 1, this.getKitProduto());
                    // A null result for any component rolls back the whole kit. Lines already
                    // linked to this kit are removed, iterating over a copy because the model's
                    // list changes during the loop, and an empty list is returned after the
                    // warning.
                    if (adicionarProdutoAuxiliarVenda == null) {
                        for (ProdutoAuxiliarVenda produtoAux : Lists.newArrayList(service.getAuxiliarVenda().getProdutos())) {
                            if (produtoAux.getKitProduto() != null && this.produto.equals(produtoAux.getKitProduto())) {
                                service.getModel().removerProduto(produtoAux);
                            }
                        }
                        MessageHelper.openWarning(itemKit.getDescricao() + " tem que ter pelo menos um adicional!");
                        return Lists.newArrayList();
                    } else {
                        produtosAux.add(adicionarProdutoAuxiliarVenda);
                    }
                }
                return produtosAux;
            } else {
                // Clearing code and quantity text keeps them out of the next entry. A null from
                // the service adds nothing to the result.
                this.codigoIntero = null;
                this.quantidadeString = null;
                ProdutoAuxiliarVenda adicionarProdutoAuxiliarVenda = service.adicionarProdutoAuxiliarVenda(this.produto, this.quantidade, this.totalDesconto, this.valorUnitario,
                    service.getAuxiliarVenda().getProdutos().size() + 1, this.getKitProduto());
                if (adicionarProdutoAuxiliarVenda != null) {
                    produtosAux.add(adicionarProdutoAuxiliarVenda);
                }
            }
        }
        return produtosAux;
    }

    /**
     * Adds the entry to a consumer invoice. Returns an empty list when the search fails but null
     * when a stock check fails, so callers must handle both. Pizza components with custom assembly
     * throw.
     */
    public List<ItemNotaFiscalConsumidor> adicionarItemNotaFiscalConsumidor(String eanQuantidade, NotaFiscalConsumidorViewModel viewModel) throws Exception, NullParametroNcmException {
        List<ItemNotaFiscalConsumidor> produtosNFC = new ArrayList();
        if (!buscarAdicionarProduto(eanQuantidade, viewModel.getNotaFiscalConsumidor().getTabelaPreco())) {
            return produtosNFC;
        }
        BigDecimal qtde = calcularQuantidadeTotal(viewModel);
        if (this.produto.isComponentePizza() && this.produto.getPizza().isMontagemPersonalizada()) {
            throw new NullComponentesPizzaException("Somente permitido a comercialização deste item no Delivery ou Comanda!");
        }
        if (!validarEstoque(this.produto, qtde)) {
            return null;
        }
        // Kits become one line per component; other products become one line.
        if (this.produto.isKitProduto()) {
            adicionarItensKit(this.produto, viewModel, produtosNFC);
        } else {
        	produtosNFC.add(adicionarItemSimples(viewModel));
        }
        return produtosNFC;
    }

    /**
     * Typed quantity plus every existing invoice line for the same product. Example: 2 typed with
     * lines of 1 and 3 gives 6.
     */
    private BigDecimal calcularQuantidadeTotal(NotaFiscalConsumidorViewModel viewModel) {
        BigDecimal qtdeTotal = this.quantidade;
        for (ItemNotaFiscalConsumidor item : viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor()) {
            if (item.getProduto().equals(this.produto)) {
                qtdeTotal = qtdeTotal.add(item.getQuantidade());
            }
        }
        return qtdeTotal;
    }

    /**
     * True only if all three checks pass. They run in order, and evaluation stops at the first
     * failure.
     */
    private boolean validarEstoque(Produto produto, BigDecimal qtde) {
        if ((!ValidatorHelper.validarEstoqueProduto(produto, qtde)) || (!ValidatorHelper.validarEstoqueReservadoProduto(produto, qtde))
                        || (!ValidatorHelper.validarEstoqueMinimo(produto, qtde))) {
            return false;
        }
        return true;
    }

    /**
     * Each component line gets quantity = typed × component quantity, the component's own discount
     * (not scaled by the typed quantity), the component's value, a link to the kit, and a
     * description prefixed "Kit[internal code] ".
     */
    private void adicionarItensKit(Produto produto, NotaFiscalConsumidorViewModel viewModel, List<ItemNotaFiscalConsumidor> produtosNFC) throws Exception {
    	this.setKitProduto(produto);
        for (ItemKitProduto itemKit : produto.getKitProduto().getItemKit()) {
            BigDecimal qtdeItensKit = this.quantidade.multiply(itemKit.getQuantidade());
            BigDecimal desconto = itemKit.getDesconto();
            ItemNotaFiscalConsumidor itemNota = viewModel.adicionarItemNota(itemKit.getProduto(), qtdeItensKit, desconto, itemKit.getValorProduto(), this.getKitProduto());
            itemNota.setKitProduto(produto);
            itemNota.setDescricaoProduto(new StringBuilder("Kit[").append(produto.getCodigoInterno()).append("] ").append(itemKit.getDescricao()).toString());
            produtosNFC.add(itemNota);
        }
    }

    /**
     * Clears the typed code and quantity text before adding, and passes the KitProduto field as
     * the kit reference.
     */
    private ItemNotaFiscalConsumidor adicionarItemSimples(NotaFiscalConsumidorViewModel viewModel) throws Exception {
        this.codigoIntero = null;
        this.quantidadeString = null;
        return viewModel.adicionarItemNota(this.produto, this.quantidade, this.totalDesconto, this.valorUnitario, KitProduto);
    }

    /**
     * Adds the entry to a consignment without returning anything: a failed search or stock check
     * simply returns. Pizza components with custom assembly throw. Existing lines of the same
     * product count toward the stock check.
     */
    public void adicionarItemConsignacao(String eanQuantidade, ConsignacaoService service) throws Exception {
        if (buscarAdicionarProduto(eanQuantidade, null)) {
            BigDecimal qtde = this.quantidade;
            if (!service.getConsiganacao().getItens().isEmpty()) {
                for (ItemConsignacao item : service.getConsiganacao().getItens()) {
                    if (item.getProduto().equals(this.produto)) {
                        qtde = qtde.add(item.getQuantidade());
                    }
                }
            }
            if (this.produto.isComponentePizza() && this.produto.getPizza().isMontagemPersonalizada()) {
                throw new NullComponentesPizzaException("Somente permitido a comercialização deste item no Delivery ou Comanda!");
            }
            if (!ValidatorHelper.validarEstoqueProduto(this.produto, qtde)) {
                return;
            }
            if (!ValidatorHelper.validarEstoqueReservadoProduto(this.produto, qtde)) {
                return;
            }
            if (!ValidatorHelper.validarEstoqueMinimo(this.produto, qtde)) {
                return;
            }
            // For kits, the quantity is re-parsed from quantidadeString for each component ("0"
            // means 1), and each component's quantity and discount are scaled by it. The
            // description uses the kit's internal code. Example: 2 kits with 3 units of a
            // component at 0.40 discount give 6 units and 0.80.
            if (this.produto.isKitProduto()) {
                for (ItemKitProduto itemKit : this.produto.getKitProduto().getItemKit()) {
                    this.quantidade = new BigDecimal(!this.quantidadeString.equals("0") ? this.quantidadeString : "1");
                    BigDecimal qtdeItemKits = MoneyHelper.multiplicar(itemKit.getQuantidade(), this.quantidade);
                    ItemConsignacao itemConsignacao = service.adicionarItemConsignacao(itemKit.getProduto(), qtdeItemKits, itemKit.getDesconto().multiply(this.quantidade),
                        itemKit.getValorProduto());
                    itemConsignacao.setDescricaoProduto(new StringBuilder("Kit[").append(this.produto.getKitProduto().getCodigoInterno()).append("] ")
                                    .append(itemKit.getDescricao()).toString());
                    itemConsignacao.setKitProduto(this.produto);
                }
            } else {
                service.adicionarItemConsignacao(this.produto, this.quantidade, this.totalDesconto, this.valorUnitario);
            }
        }
    }

    /**
     * Adds an item to a return or exchange. Stock is validated only when isTroca, against exchange
     * items already present plus this entry. A failing check returns null; a failed search returns
     * an empty list. One view model instance creates every line of a call.
     */
    public List<ItemDevolucaoTroca> adicionarItemDevolucaoTroca(String eanQuantidade, DevolucaoTrocaProduto devolucao, boolean isTroca) throws Exception {
        List<ItemDevolucaoTroca> itensDevolucao = Lists.newArrayList();
        if (buscarAdicionarProduto(eanQuantidade, devolucao.getTabelaPreco())) {
            if (isTroca) {
                BigDecimal qtde = this.quantidade;
                if (!devolucao.getItensTroca().isEmpty()) {
                    for (ItemDevolucaoTroca item : devolucao.getItensTroca()) {
                        if (item.getProduto().equals(this.produto)) {
                            qtde = qtde.add(item.getQuantidade());
                        }
                    }
                }
                if (this.produto.isComponentePizza() && this.produto.getPizza().isMontagemPersonalizada()) {
                    throw new NullComponentesPizzaException("Somente permitido a comercialização deste item no Delivery ou Comanda!");
                }
                if (!ValidatorHelper.validarEstoqueProduto(this.produto, qtde)) {
                    return null;
                }
                if (!ValidatorHelper.validarEstoqueReservadoProduto(this.produto, qtde)) {
                    return null;
                }
                if (!ValidatorHelper.validarEstoqueMinimo(this.produto, qtde)) {
                    return null;
                }
            }
            // Here a kit line's discount is the component discount × the component line quantity.
            // Example: 0.40 discount, 3 per kit, 2 kits gives 6 units and 2.40.
            DevolucaoTrocaProdutoViewModel devolucaoTrocaProdutoViewModel = new DevolucaoTrocaProdutoViewModel();
            if (this.produto.isKitProduto()) {
                for (ItemKitProduto itemKit : this.produto.getKitProduto().getItemKit()) {
                    this.codigoIntero = null;
                    this.quantidade = new BigDecimal(!this.quantidadeString.equals("0") ? this.quantidadeString : "1");
                    BigDecimal qtdeItemKits = MoneyHelper.multiplicar(itemKit.getQuantidade(), this.quantidade);
                    ItemDevolucaoTroca itemDevolucaoTroca = devolucaoTrocaProdutoViewModel.adicionarItemDevolucaoTroca(itemKit.getProduto(), qtdeItemKits,
                        itemKit.getValorProduto(), devolucao);
                    itemDevolucaoTroca.setDesconto(itemKit.getDesconto().multiply(qtdeItemKits));
                    itemDevolucaoTroca.setDescricaoProduto(
                        new StringBuilder("Kit[").append(this.produto.getKitProduto().getCodigoInterno()).append("] ").append(itemKit.getDescricao()).toString());
                    itemDevolucaoTroca.setKitProduto(this.produto);
                    itensDevolucao.add(itemDevolucaoTroca);
                }
                return itensDevolucao;
            }
            // Single products use the unit price resolved in buscarAdicionarProduto, which may
            // come from the document's price table.
            itensDevolucao.add(devolucaoTrocaProdutoViewModel.adicionarItemDevolucaoTroca(this.produto, this.quantidade, this.valorUnitario, devolucao));
        }
        return itensDevolucao;
    }

    /**
     * Adds the entry to a fiscal coupon, with no price table applied. Returns null on a failed
     * stock check, an empty list on a failed search or a rolled-back kit, and otherwise the lines
     * added.
     */
    public List<ItemCupomFiscal> adicionarItemCupomFiscal(String eanQuantidade, CupomFiscalViewModel viewModel) throws Exception {
        List<ItemCupomFiscal> itensCupomFiscal = Lists.newArrayList();
        if (buscarAdicionarProduto(eanQuantidade, null)) {
            BigDecimal qtde = this.quantidade;
            if (!viewModel.getCupomFiscal().getItensCupomFiscal().isEmpty()) {
                for (ItemCupomFiscal item : viewModel.getCupomFiscal().getItensCupomFiscal()) {
                    if (item.getProduto().equals(this.produto)) {
                        qtde = qtde.add(item.getQuantidade());
                    }
                }
            }
            if (this.produto.isComponentePizza() && this.produto.getPizza().isMontagemPersonalizada()) {
                throw new NullComponentesPizzaException("Somente permitido a comercialização deste item no Delivery ou Comanda!");
            }
            if (!ValidatorHelper.validarEstoqueProduto(this.produto, qtde)) {
                return null;
            }
            if (!ValidatorHelper.validarEstoqueReservadoProduto(this.produto, qtde)) {
                return null;
            }
            if (!ValidatorHelper.validarEstoqueMinimo(this.produto, qtde)) {
                return null;
            }
            if (this.produto.isKitProduto()) {
            	this.setKitProduto(this.produto);
                for (ItemKitProduto itemKit : this.produto.getKitProduto().getItemKit()) {
                    this.codigoIntero = null;
                    this.quantidade = new BigDecimal(!this.quantidadeString.equals("0") ? this.quantidadeString : "1");
                    BigDecimal qtdeItemKits = MoneyHelper.multiplicar(itemKit.getQuantidade(), this.quantidade);
                    // The view model gets the unscaled component discount. It is overwritten below
                    // with component discount × typed quantity.
                    ItemCupomFiscal adicionarItemNota = viewModel.adicionarItemCupomFiscal(itemKit.getProduto(), qtdeItemKits, itemKit.getDesconto(), itemKit.getValorProduto());
                    // A null line aborts the kit: every coupon line linked to this kit is removed
                    // (iterating over a copy) and an empty list is returned.
                    if (adicionarItemNota == null) {
                        for (ItemCupomFiscal itemCupom : Lists.newArrayList(viewModel.getCupomFiscal().getItensCupomFiscal())) {
                            if (itemCupom.getKitProduto() != null && itemCupom.getKitProduto().equals(this.produto)) {
                                viewModel.getCupomFiscal().removerItem(itemCupom);
                            }
                        }
                        MessageHelper.openWarning(itemKit.getDescricao() + " tem que ter pelo menos um adicional!");
                        return Lists.newArrayList();
                    }
                    adicionarItemNota.setValorDesconto(itemKit.getDesconto().multiply(this.quantidade));
                    adicionarItemNota.setKitProduto(this.produto);
                    // Uses the internal code of the current kit, which setKitProduto made this
                    // product.
                    adicionarItemNota.setDescricaoProduto(new StringBuilder("Kit[").append(this.getKitProduto().getCodigoInterno()).append("] ")
                                    .append(itemKit.getDescricao()).toString());
                    itensCupomFiscal.add(adicionarItemNota);
                }
                return itensCupomFiscal;
            }
            // Clears the code and quantity text. Unlike the kit path, a null line here is simply
            // left out of the result.
            this.codigoIntero = null;
            this.quantidadeString = null;
            ItemCupomFiscal adicionarItemCupomFiscal = viewModel.adicionarItemCupomFiscal(this.produto, this.quantidade, this.totalDesconto, this.valorUnitario);
            if (adicionarItemCupomFiscal != null) {
                itensCupomFiscal.add(adicionarItemCupomFiscal);
            }
        }
        return itensCupomFiscal;
    }

    /**
     * Adds products to a service order. A kit becomes one line per component, with quantity =
     * typed × component quantity and no discount passed. Returns null on a failed stock check.
     */
    public List<ItemOrdemServico> adicionarItemOrdemServico(String eanQuantidade, OrdemServicoViewModel viewModel) throws Exception {
        List<ItemOrdemServico> itensOrdem = Lists.newArrayList();
        if (buscarAdicionarProduto(eanQuantidade, null)) {
            BigDecimal qtde = this.quantidade;
            if (!viewModel.getOrdemServico().getProdutosOrdem().isEmpty()) {
                for (ItemOrdemServico item : viewModel.getOrdemServico().getProdutosOrdem()) {
                    if (item.getProduto().equals(this.produto)) {
                        qtde = qtde.add(item.getQuantidade());
                    }
                }
            }
            if (this.produto.isComponentePizza() && this.produto.getPizza().isMontagemPersonalizada()) {
                throw new NullComponentesPizzaException("Somente permitido a comercialização deste item no Delivery ou Comanda!");
            }
            if (!ValidatorHelper.validarEstoqueProduto(this.produto, qtde)) {
                return null;
            }
            if (!ValidatorHelper.validarEstoqueReservadoProduto(this.produto, qtde)) {
                return null;
            }
            if (!ValidatorHelper.validarEstoqueMinimo(this.produto, qtde)) {
                return null;
            }
            if (this.produto.isKitProduto()) {
                // Sets the kit field directly and parses the typed quantity once, "0" meaning 1.
                this.KitProduto = this.produto;
                this.quantidade = new BigDecimal(!this.quantidadeString.equals("0") ? this.quantidadeString : "1");
                for (ItemKitProduto itemKit : this.produto.getKitProduto().getItemKit()) {
                    itensOrdem.add(viewModel.novoItemOrdemServico(viewModel.getOrdemServico(), null, itemKit.getProduto(), null, this.quantidade.multiply(itemKit.getQuantidade())));
                }
                return itensOrdem;
            }
            itensOrdem.add(viewModel.novoItemOrdemServico(viewModel.getOrdemServico(), null, this.produto, null, this.quantidade));
        }
        return itensOrdem;
    }

    /**
     * Adds items consumed by a service order. There is no pizza check. Kits are refused with a
     * notification after the stock checks pass, returning null, as failed stock checks also do.
     */
    public List<ItemUsoConsumo> adicionarItemUsoConsumo(String eanQuantidade, OrdemServicoViewModel viewModel) throws Exception {
        List<ItemUsoConsumo> itensOrdem = Lists.newArrayList();
        if (buscarAdicionarProduto(eanQuantidade, null)) {
            BigDecimal qtde = this.quantidade;
            if (!viewModel.getOrdemServico().getItens().isEmpty()) {
                for (ItemUsoConsumo item : viewModel.getOrdemServico().getItens()) {
                    if (item.getProduto().equals(this.produto)) {
                        qtde = qtde.add(item.getQuantidade());
                    }
                }
            }
            if (!ValidatorHelper.validarEstoqueProduto(this.produto, qtde)) {
                return null;
            }
            if (!ValidatorHelper.validarEstoqueReservadoProduto(this.produto, qtde)) {
                return null;
            }
            if (!ValidatorHelper.validarEstoqueMinimo(this.produto, qtde)) {
                return null;
            }
            if (this.produto.isKitProduto()) {
                NotifierHelper.notifyErro("Erro ao inserir kit", "Não é possível inserir kit de produto", 3);
                return null;
            }
            itensOrdem.add(viewModel.novoItemUsoConsumo(viewModel.getOrdemServico(), this.produto, this.quantidade));
        }
        return itensOrdem;
    }

    /**
     * Adds to a gourmet account. Failed stock checks return the empty list rather than null.
     * ValidatorHelper.validar runs on the product before any line is made.
     */
    public List<ItemContaGourmet> adicionarItemContaGourmet(String eanQuantidade, ContaGourmetViewModel viewModel) throws Exception {
        List<ItemContaGourmet> itensContaGourmet = Lists.newArrayList();
        if (buscarAdicionarProduto(eanQuantidade, null)) {
            BigDecimal qtde = this.quantidade;
            if (!viewModel.getContaGourmet().getProdutos().isEmpty()) {
                for (ItemContaGourmet item : viewModel.getContaGourmet().getProdutos()) {
                    if (item.getProduto().equals(this.produto)) {
                        qtde = qtde.add(item.getQuantidade());
                    }
                }
            }
            if (!ValidatorHelper.validarEstoqueProduto(this.produto, qtde)) {
                return itensContaGourmet;
            }
            if (!ValidatorHelper.validarEstoqueReservadoProduto(this.produto, qtde)) {
                return itensContaGourmet;
            }
            if (!ValidatorHelper.validarEstoqueMinimo(this.produto, qtde)) {
                return itensContaGourmet;
            }
            ValidatorHelper.validar(this.produto);
            if (this.produto.isKitProduto()) {
                for (ItemKitProduto itemKit : this.produto.getKitProduto().getItemKit()) {
                    // Only components whose kit belongs to this product are added. The view model
                    // returns a list per component; an empty list rolls back every account line
                    // linked to this kit, removing it directly from the account's product list.
                    if (itemKit.getKitProduto().getProduto().equals(this.produto)) {
                        this.quantidade = new BigDecimal(!this.quantidadeString.equals("0") ? this.quantidadeString : "1");
                        List<ItemContaGourmet> adicionarItemContaGourmet = viewModel.adicionarItemContaGourmet(itemKit.getProduto(), itemKit.getQuantidade().multiply(this.quantidade),
                            itemKit.getDesconto().multiply(this.quantidade), itemKit.getValorProduto(), this.produto);
                        if (adicionarItemContaGourmet.isEmpty()) {
                            for (ItemContaGourmet itemContaGourmet : Lists
                                            .newArrayList(viewModel.getContaGourmet().getProdutos())) {
                                if (itemContaGourmet.getKitProduto() != null && itemContaGourmet.getKitProduto().equals(this.produto)) {
                                    viewModel.getContaGourmet().getProdutos().remove(itemContaGourmet);
                                }
                            }
                            MessageHelper.openWarning(itemKit.getDescricao() + " tem que ter pelo menos um adicional!");
                            return Lists.newArrayList();
                        }
                        itensContaGourmet.addAll(adicionarItemContaGourmet);
                    }
                }
            } else {
                // Non-kit products are added with no kit reference.
                itensContaGourmet.addAll(viewModel.adicionarItemContaGourmet(this.produto, this.quantidade, this.totalDesconto, this.valorUnitario, null));
            }
        }
        return itensContaGourmet;
    }

    /**
     * Adds to an order. Kits expand per component, with quantity and discount scaled by the typed
     * quantity; single products get a zero discount. Returns null on a failed stock check.
     */
    public List<ItemPedido> adicionarItemPedido(String eanQuantidade, PedidoViewModel viewModel) throws Exception {
        List<ItemPedido> itensPedido = Lists.newArrayList();
        if (buscarAdicionarProduto(eanQuantidade, null)) {
            BigDecimal qtde = this.quantidade;
            if (!viewModel.getPedido().getProdutos().isEmpty()) {
                for (ItemPedido item : viewModel.getPedido().getProdutos()) {
                    if (item.getProduto().equals(this.produto)) {
                        qtde = qtde.add(item.getQuantidade());
                    }
                }
            }
            if (this.produto.isComponentePizza() && this.produto.getPizza().isMontagemPersonalizada()) {
                throw new NullComponentesPizzaException("Somente permitido a comercialização deste item no Delivery ou Comanda!");
            }
            if (!ValidatorHelper.validarEstoqueProduto(this.produto, qtde)) {
                return null;
            }
            if (!ValidatorHelper.validarEstoqueReservadoProduto(this.produto, qtde)) {
                return null;
            }
            if (!ValidatorHelper.validarEstoqueMinimo(this.produto, qtde)) {
                return null;
            }
            if (this.produto.isKitProduto()) {
                this.KitProduto = this.produto;
                this.quantidade = new BigDecimal(!this.quantidadeString.equals("0") ? this.quantidadeString : "1");
                for (ItemKitProduto itemKit : this.produto.getKitProduto().getItemKit()) {
                    itensPedido.add(viewModel.newItemPedido(itemKit.getProduto(), this.quantidade.multiply(itemKit.getQuantidade()), this.quantidade.multiply(itemKit.getDesconto())));
                }
                return itensPedido;
            }
            itensPedido.add(viewModel.newItemPedido(this.produto, this.quantidade, BigDecimal.ZERO));
        }
        return itensPedido;
    }

    /**
     * Adds to a delivery, with the same per-component rollback as the gourmet account. After the
     * attempt, successful or not, the delivery is set to open if any item is not delivered. A
     * failed stock check returns null before that step.
     */
    public List<ItemDelivery> adicionarItemDelivery(String eanQuantidade, DeliveryViewModel viewModel) throws Exception {
        List<ItemDelivery> itensDelivery = Lists.newArrayList();
        if (buscarAdicionarProduto(eanQuantidade, null)) {
            BigDecimal qtde = this.quantidade;
            if (!viewModel.getDelivery().getProdutos().isEmpty()) {
                for (ItemDelivery item : viewModel.getDelivery().getProdutos()) {
                    if (item.getProduto().equals(this.produto)) {
                        qtde = qtde.add(item.getQuantidade());
                    }
                }
            }
            if (!ValidatorHelper.validarEstoqueProduto(this.produto, qtde)) {
                return null;
            }
            if (!ValidatorHelper.validarEstoqueReservadoProduto(this.produto, qtde)) {
                return null;
            }
            if (!ValidatorHelper.validarEstoqueMinimo(this.produto, qtde)) {
                return null;
            }
            if (this.produto.isKitProduto()) {
                for (ItemKitProduto itemKit : this.produto.getKitProduto().getItemKit()) {
                    // Only components of this product's own kit are added, each with quantity and
                    // discount scaled by the typed quantity ("0" meaning 1).
                    if (itemKit.getKitProduto().getProduto().equals(this.produto)) {
                        this.quantidade = new BigDecimal(!this.quantidadeString.equals("0") ? this.quantidadeString : "1");
                        BigDecimal qtdeItemKits = MoneyHelper.multiplicar(itemKit.getQuantidade(), this.quantidade);
                        List<ItemDelivery> adicionarItemDelivery = viewModel.adicionarItemDelivery(itemKit.getProduto(), qtdeItemKits, itemKit.getDesconto().multiply(this.quantidade),
                            itemKit.getValorProduto(), this.produto);
                        if (adicionarItemDelivery.isEmpty()) {
                            for (ItemDelivery temDelivery : Lists.newArrayList(viewModel.getDelivery().getProdutos())) {
                                if (temDelivery.getKitProduto() != null && this.produto.equals(temDelivery.getKitProduto())) {
                                    viewModel.getDelivery().getProdutos().remove(temDelivery);
                                }
                            }
                            MessageHelper.openWarning(itemKit.getDescricao() + " tem que ter pelo menos um adicional!");
                            return Lists.newArrayList();
                        }
                        itensDelivery.addAll(adicionarItemDelivery);
                    }
                }
            } else {
                itensDelivery.addAll(viewModel.adicionarItemDelivery(this.produto, this.quantidade, this.totalDesconto, this.valorUnitario, null));
            }
        }
        if (isProdutoNaoEntregue(viewModel)) {
            viewModel.getDelivery().setStatus(StatusDeliveryEnum.ABERTA);
        }
        return itensDelivery;
    }

    /**
     * True if at least one item's status description differs from the ENTREGUE description of the
     * gourmet item status enum. False for a delivery with no items.
     */
    public boolean isProdutoNaoEntregue(DeliveryViewModel viewModel) {
        boolean isProdutoNaoEntregue = false;
        for (ItemDelivery item : viewModel.getDelivery().getProdutos()) {
            if (!item.getStatus().getDescricao().equals(StatusItemContaGourmetEnum.ENTREGUE.getDescricao())) {
                isProdutoNaoEntregue = true;
            }
        }
        return isProdutoNaoEntregue;
    }

    /**
     * Adds one product to a purchase order. Kits, failed searches and failed stock checks all
     * return null; reserved stock is not checked here. Existing lines without a product are
     * skipped when summing.
     */
    public ItemPedidoCompra adicionarItemPedidoCompra(String eanQuantidade, PedidoCompraViewModel viewModel) throws Exception {
        if (buscarAdicionarProduto(eanQuantidade, null)) {
            if (this.produto.getKitProduto() != null) {
                return null;
            }
            BigDecimal qtde = this.quantidade;
            if (!viewModel.getPedidoCompra().getProdutos().isEmpty()) {
                for (ItemPedidoCompra item : viewModel.getPedidoCompra().getProdutos()) {
                    if ((item.getProduto() != null) && (item.getProduto().equals(this.produto))) {
                        qtde = qtde.add(item.getQuantidade());
                    }
                }
            }
            if (this.produto.isComponentePizza() && this.produto.getPizza().isMontagemPersonalizada()) {
                throw new NullComponentesPizzaException("Somente permitido a comercialização deste item no Delivery ou Comanda!");
            }
            if (!ValidatorHelper.validarEstoqueProduto(this.produto, qtde)) {
                return null;
            }
            if (!ValidatorHelper.validarEstoqueMinimo(this.produto, qtde)) {
                return null;
            }
            // Only the typed quantity is passed on; the accumulated sum served only the stock
            // checks.
            return viewModel.converterProdutoItemPedidoCompra(this.produto, this.quantidade);
        }
        return null;
    }

    /**
     * True if the product has an active promotion or an active liquidation. Each call creates new
     * service instances and queries both.
     */
    public static final boolean isOrigemPromocaoLiquidacao(Produto produto) {
        PromocaoProduto promocaoProd = new PromocaoProdutoService().getPromocaoAtivoByProduto(produto);
        LiquidacaoProduto liquidacaoProd = new LiquidacaoProdutoService().getLiquidacaoAtiva(produto);
        if ((promocaoProd == null) && (liquidacaoProd == null)) {
            return false;
        }
        return true;
    }

    /**
     * Recomputes promotion discounts for every line of element's product in itensVenda. Pass one
     * expands those lines into one clone per whole unit and assigns promotions unit by unit,
     * counting units per promotion. Pass two copies that count into mapPromocoesRestante, gives
     * each real line its share of clones, and applies discounts through setDescontoPromocao. Lines
     * match by product id, and reversed (ESTORNADO) gourmet items are ignored. A null product
     * returns at once.
     */
    public static <T> void atualizarDescontos(IItemVenda element, List<T> itensVenda) {
        if (element.getProduto() == null) {
            return;
        }
        BigDecimal quantidadeItensRepetidos = BigDecimal.ZERO;
        BigDecimal quantidadeItensSetadoPromocao = BigDecimal.ZERO;
        Map<PromocaoProduto, BigDecimal> mapQuantidadePromocao = new HashMap();
        List<IItemVenda> itensVendaUnitarios = Lists.newArrayList();
        List<PromocaoProduto> listaPromocaoProd = new PromocaoProdutoService().getListaPromocaoAtivoByProduto(element
                        .getProduto());
        for (Object prod : itensVenda) {
            IItemVenda item = (IItemVenda) prod;
            // Fractional quantities count fully toward the total but only their whole part becomes
            // clones: 2.5 adds 2.5 to quantidadeItensRepetidos and makes two clones. A clone
            // failure is only printed, leaving fewer clones.
            if (((!(item instanceof ItemContaGourmet)) || (!((ItemContaGourmet) item).getStatus().equals(StatusItemContaGourmetEnum.ESTORNADO)))
                            && (item.getProduto() != null) && (item.getProduto().getId().equals(element.getProduto().getId()))) {
                quantidadeItensRepetidos = quantidadeItensRepetidos.add(item.getQuantidade());
                for (int i = 0; i < item.getQuantidade().intValue(); i++) {
                    try {
                        itensVendaUnitarios.add((IItemVenda) item.clone());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Each clone first drops any promotion copied from its line, then takes the eligible
        // promotion with the largest minimum.
        for (IItemVenda item : itensVendaUnitarios) {
            if ((item.getProduto() != null) && (item.getProduto().getId().equals(element.getProduto().getId()))) {
                if (item.getPromocaoProduto() != null) {
                    item.setPromocaoProduto(null);
                    item.setValorDesconto(BigDecimal.ZERO);
                }
                for (PromocaoProduto pp : listaPromocaoProd) {
                    // A promotion is eligible while its minimum fits within the units still in the
                    // pool. A-partir promotions are taken at once and end the search; others add
                    // one to the group count for each assignment.
                    if ((pp.getQuantidadeMinima().compareTo(quantidadeItensRepetidos) <= 0)
                                    && ((item.getPromocaoProduto() == null) || (item.getPromocaoProduto().getQuantidadeMinima()
                                                    .compareTo(pp.getQuantidadeMinima()) < 0))) {
                        if (pp.getQuantidadeTipo().equals(QuantidadePromocaoEnum.APARTIR)) {
                            item.setPromocaoProduto(pp);
                            break;
                        }
                        if (pp.getQuantidadeMinima().compareTo(quantidadeItensRepetidos) <= 0) {
                            item.setPromocaoProduto(pp);
                            quantidadeItensSetadoPromocao = quantidadeItensSetadoPromocao.add(BigDecimal.ONE);
                        }
                    }
                }
                // HashMap accepts a null key, so units left without a promotion are counted under
                // null.
                if (mapQuantidadePromocao.containsKey(item.getPromocaoProduto())) {
                    mapQuantidadePromocao.put(item.getPromocaoProduto(), mapQuantidadePromocao.get(item.getPromocaoProduto()).add(BigDecimal.ONE));
                } else {
                    mapQuantidadePromocao.put(item.getPromocaoProduto(), BigDecimal.ONE);
                }
                // When a group reaches the promotion's minimum, its units leave the pool and the
                // group count restarts. Example: one IGUAL promotion with minimum 3 and 7 units.
                // After units 3 and 6 the pool drops to 4 and then 1, so unit 7 is not eligible,
                // and the map holds 6 for the promotion and 1 for null.
                if ((item.getPromocaoProduto() != null)
                                && (item.getPromocaoProduto().getQuantidadeMinima().compareTo(quantidadeItensSetadoPromocao) <= 0)) {
                    quantidadeItensRepetidos = quantidadeItensRepetidos.subtract(quantidadeItensSetadoPromocao);
                    quantidadeItensSetadoPromocao = BigDecimal.ZERO;
                }
            }
        }
        // This copy is consumed by setDescontoPromocao, while mapQuantidadePromocao keeps the full
        // totals passed as the quantity below.
        mapPromocoesRestante = new HashMap(mapQuantidadePromocao);
        for (Object prod : itensVenda) {
            IItemVenda item = (IItemVenda) prod;
            if (((!(item instanceof ItemContaGourmet)) || (!((ItemContaGourmet) item).getStatus().equals(StatusItemContaGourmetEnum.ESTORNADO)))
                            && (item.getProduto() != null) && (item.getProduto().getId().equals(element.getProduto().getId()))) {
                // Each line starts with its whole quantity as the units still to discount.
                quantidadeRestatante = item.getQuantidade();
                List<PromocaoProduto> promocoes = getListaPromocaoItem(item, itensVendaUnitarios);
                // The discount is cleared if the line had a promotion, or if every one of its
                // clones carries one. A promotion-free line whose clones include null keeps its
                // current discount.
                if ((item.getPromocaoProduto() != null) || ((!promocoes.isEmpty()) && (!promocoes.contains(null)))) {
                    item.setPromocaoProduto(null);
                    item.setValorDesconto(BigDecimal.ZERO);
                }
                for (PromocaoProduto itemPromo : promocoes) {
                    BigDecimal quantidade = BigDecimal.ZERO;
                    if (mapQuantidadePromocao.containsKey(itemPromo)) {
                        quantidade = mapQuantidadePromocao.get(itemPromo);
                    }
                    // Each promotion among the line's clones is applied in turn, with that
                    // promotion's total unit count. A null entry sends the line to the liquidation
                    // rule.
                    setDescontoPromocao(quantidade, item, itemPromo);
                }
            }
        }
    }

    /**
     * Removes from the shared clone list, front first, the clones matching element's product id,
     * and returns their distinct promotions, null included. Stops once the clones taken or the
     * distinct promotions reach the line's whole quantity. With the 7-unit example, a 7-unit line
     * takes all 7 clones and returns the promotion and null. Removal means later lines of the same
     * product get the following clones.
     */
    private static List<PromocaoProduto> getListaPromocaoItem(IItemVenda element, List<IItemVenda> itensVendaUnitarios) {
        int vezes = 0;
        List<PromocaoProduto> promocoes = Lists.newArrayList();
        Iterator<IItemVenda> interator = itensVendaUnitarios.iterator();
        while (interator.hasNext()) {
            IItemVenda itemLista = interator.next();
            if ((element.getProduto() != null) && (element.getProduto().getId().equals(itemLista.getProduto().getId()))) {
                if (!promocoes.contains(itemLista.getPromocaoProduto())) {
                    promocoes.add(itemLista.getPromocaoProduto());
                }
                interator.remove();
                vezes++;
            }
            // For a line below one unit, intValue is 0, so the loop stops after the first clone it
            // visits.
            if ((promocoes.size() == element.getQuantidade().intValue()) || (vezes >= element.getQuantidade().intValue())) break;
        }
        return promocoes;
    }

    /**
     * Sets one line's discount under one promotion; it relies on the static fields
     * atualizarDescontos sets. Kit lines ignore promotions and take their component's kit
     * discount. A-partir discounts every unit once the total reaches the minimum. IGUAL discounts
     * only units still left in mapPromocoesRestante, and an unmet IGUAL minimum changes nothing. A
     * null promotion, another type, or an unmet a-partir minimum falls back to liquidation.
     */
    public static void setDescontoPromocao(BigDecimal quantidadeRepetido, IItemVenda item, PromocaoProduto itemVendaPromo) {
        if (item.getKitProduto() != null) {
            // If several kit components match the product, the last one wins.
            for (ItemKitProduto itemKit : item.getKitProduto().getKitProduto().getItemKit()) {
                if (itemKit.getProduto().equals(item.getProduto())) {
                    item.setValorDesconto(itemKit.getDesconto());
                }
            }
            return;
        }
        if ((itemVendaPromo != null) && (itemVendaPromo.getQuantidadeTipo().equals(QuantidadePromocaoEnum.APARTIR))) {
            if (itemVendaPromo.getQuantidadeMinima().compareTo(quantidadeRepetido) <= 0) {
                // Example: 0.50 per unit on 4 units gives 2.00.
                item.setValorDesconto(MoneyHelper.arredondarDuasCasas(itemVendaPromo.getDescontoValor().multiply(item.getQuantidade())));
                item.setPromocaoProduto(itemVendaPromo);
            } else {
                setDescontoLiquidacao(item);
            }
        } else if ((itemVendaPromo != null) && (itemVendaPromo.getQuantidadeTipo().equals(QuantidadePromocaoEnum.IGUAL))) {
            if (itemVendaPromo.getQuantidadeMinima().compareTo(quantidadeRepetido) <= 0) {
                BigDecimal quant = BigDecimal.ZERO;
                if (mapPromocoesRestante.get(itemVendaPromo) != null) {
                    quant = mapPromocoesRestante.get(itemVendaPromo);
                }
                // Adds descontoValor × whichever is smaller: the line's remaining units or the
                // promotion's remaining units. The result is added to any discount already on the
                // line. Example: a 7-unit line with 6 promotion units left at 0.50 adds 3.00.
                if (quantidadeRestatante.compareTo(quant) > 0) {
                    item.setValorDesconto(item.getValorDesconto().add(
                        MoneyHelper.arredondarDuasCasas(itemVendaPromo.getDescontoValor().multiply(quant))));
                } else {
                    item.setValorDesconto(item.getValorDesconto().add(
                        MoneyHelper.arredondarDuasCasas(itemVendaPromo.getDescontoValor().multiply(quantidadeRestatante))));
                }
                // For a fixed-amount promotion whose remaining count is a multiple of the minimum,
                // the gap to the promotion's final price is added so that a group totals
                // precoFinal. Example: unit 10.00, minimum 3, 2.00 off per unit, final 23.00:
                // 30.00 − 6.00 = 24.00, so 1.00 more is discounted. Only one group's gap is added
                // per call.
                if ((itemVendaPromo.getTipoDesconto().equals(TipoDescontoEnum.REAIS))
                                && (itemVendaPromo.getQuantidadeTipo().equals(QuantidadePromocaoEnum.IGUAL))
                                && (quant.remainder(itemVendaPromo.getQuantidadeMinima()).compareTo(BigDecimal.ZERO) == 0)) {
                    BigDecimal totalComDesconto = MoneyHelper.arredondarDuasCasas(item.getValorUnitario().multiply(itemVendaPromo.getQuantidadeMinima())
                                    .subtract(itemVendaPromo.getDescontoValor().multiply(itemVendaPromo.getQuantidadeMinima())));
                    BigDecimal diferencaDescontoPrecoFinal = totalComDesconto.subtract(itemVendaPromo.getPrecoFinal());
                    item.setValorDesconto(item.getValorDesconto().add(diferencaDescontoPrecoFinal));
                }
                item.setPromocaoProduto(itemVendaPromo);
                // If the line outnumbers the promotion's units, the promotion is used up and the
                // line keeps the excess. Otherwise the promotion keeps the difference and the line
                // is done. Example: 7 against 6 leaves the line with 1 and the promotion with 0.
                if (quantidadeRestatante.compareTo(quant) > 0) {
                    mapPromocoesRestante.put(itemVendaPromo, BigDecimal.ZERO);
                    quantidadeRestatante = quantidadeRestatante.subtract(quant);
                    quant = BigDecimal.ZERO;
                } else {
                    mapPromocoesRestante.put(itemVendaPromo, quant.subtract(quantidadeRestatante));
                    quantidadeRestatante = BigDecimal.ZERO;
                }
                // BigDecimal.equals also compares scale, so the entry is dropped when quant is the
                // scale-0 zero set just above. A leftover zero of another scale stays in the map.
                if (quant.equals(BigDecimal.ZERO)) {
                    mapPromocoesRestante.remove(itemVendaPromo);
                }
            }
        } else {
            setDescontoLiquidacao(item);
        }
    }

    /**
     * Sets the line's discount to the value calcularValorPercentual derives from the line's unit
     * price and the liquidation percentage, times quantity, rounded to two places. With no active
     * liquidation, the current discount is left untouched.
     */
    public static void setDescontoLiquidacao(IItemVenda element) {
        LiquidacaoProduto liquidacaoProd = new LiquidacaoProdutoService().getLiquidacaoAtiva(element.getProduto());
        BigDecimal valorDescontoItem = BigDecimal.ZERO;
        if (liquidacaoProd != null) {
            valorDescontoItem = MoneyHelper.calcularValorPercentual(element.getValorUnitario(), liquidacaoProd.getDescontoPerc());
            element.setValorDesconto(MoneyHelper.arredondarDuasCasas(valorDescontoItem.multiply(element.getQuantidade())));
        }
    }

    /**
     * Applies an active promotion if there is one, otherwise an active liquidation. Returns true
     * when a discount was set. A promotion whose minimum is not met zeroes the discount, returns
     * false, and does not fall through to liquidation. With neither active, the discount is not
     * touched.
     */
    public static boolean getPromocaoLiquidacao(IItemVenda item) {
        if (item.getProduto() == null) {
            return false;
        }
        PromocaoProdutoService promocaoService = new PromocaoProdutoService();
        LiquidacaoProdutoService liquidacaoService = new LiquidacaoProdutoService();
        PromocaoProduto promocaoProd = promocaoService.getPromocaoAtivoByProduto(item.getProduto());
        if (promocaoProd != null) {
            return aplicarPromocao(item, promocaoProd);
        }
        LiquidacaoProduto liquidacaoProd = liquidacaoService.getLiquidacaoAtiva(item.getProduto());
        if (liquidacaoProd != null) {
            aplicarLiquidacao(item, liquidacaoProd);
            return true;
        }
        return false;
    }

    private static boolean aplicarPromocao(IItemVenda item, PromocaoProduto promocaoProd) {
        BigDecimal quantidade = item.getQuantidade();
        BigDecimal descontoValor = promocaoProd.getDescontoValor();
        // Once the minimum is reached, every unit gets the discount: 4 units at 0.50 with minimum
        // 3 gives 2.00.
        if (promocaoProd.getQuantidadeTipo().equals(QuantidadePromocaoEnum.APARTIR)) {
            if (promocaoProd.getQuantidadeMinima().compareTo(quantidade) <= 0) {
                item.setValorDesconto(MoneyHelper.arredondarDuasCasas(descontoValor.multiply(quantidade)));
                return true;
            }
        } else {
            // Other types discount only full groups: 7 units with minimum 3 gives 7/3 = 2.33,
            // whole part 2, so 6 units. Below one group, or with a minimum whose whole part is
            // zero, nothing is discounted. A zero minimum makes divide throw ArithmeticException.
            BigDecimal quantidadeMinima = promocaoProd.getQuantidadeMinima();
            int multiplos = quantidade.divide(quantidadeMinima, 2, RoundingMode.HALF_DOWN).intValue() * quantidadeMinima.intValue();
            if (multiplos > 0) {
                item.setValorDesconto(MoneyHelper.arredondarDuasCasas(descontoValor.multiply(BigDecimal.valueOf(multiplos))));
                return true;
            }
        }
        // Reached when no units qualify; any earlier discount is cleared.
        item.setValorDesconto(BigDecimal.ZERO);
        return false;
    }

    /**
     * Uses the product's catalog unit price rather than the line's price, and leaves the result
     * unrounded, unlike setDescontoLiquidacao.
     */
    private static void aplicarLiquidacao(IItemVenda item, LiquidacaoProduto liquidacaoProd) {
        BigDecimal descontoPercentual = liquidacaoProd.getDescontoPerc();
        BigDecimal valorUnitario = item.getProduto().getValorUnitarioComercial();
        BigDecimal quantidade = item.getQuantidade();
        BigDecimal desconto = MoneyHelper.calcularValorPercentual(valorUnitario, descontoPercentual).multiply(quantidade);
        item.setValorDesconto(desconto);
    }

    /**
     * Lines without a promotion have both discounts zeroed. Then, for every line,
     * atualizarDescontos recomputes promotions over the whole list, so a product on several lines
     * is recomputed once per line. Every element must implement IItemVenda or the cast throws
     * ClassCastException.
     */
    public static <T> void removerTodosDescontos(List<T> itensVenda) {
        for (Object prod : itensVenda) {
            IItemVenda item = (IItemVenda) prod;
            if (item.getPromocaoProduto() == null) {
                item.setValorDesconto(BigDecimal.ZERO);
                item.setValorDescontoPrazo(BigDecimal.ZERO);
            }
            atualizarDescontos(item, itensVenda);
        }
    }

    /**
     * Same as removerTodosDescontos for auxiliary-sale products, and additionally zeroes
     * descontoVenda on lines without a promotion.
     */
    public static void removerTodosDescontosAuxiliarVenda(List<ProdutoAuxiliarVenda> produtosAuxiliarVenda) {
        for (ProdutoAuxiliarVenda prod : produtosAuxiliarVenda) {
            ProdutoAuxiliarVenda item = prod;
            if (item.getPromocaoProduto() == null) {
                item.setValorDesconto(BigDecimal.ZERO);
                item.setValorDescontoPrazo(BigDecimal.ZERO);
                item.setDescontoVenda(BigDecimal.ZERO);
            }
            atualizarDescontos(item, produtosAuxiliarVenda);
        }
    }

    /**
     * Compares the value calcularPercentualValores derives from the gross line value (unit price ×
     * quantity) and the discount against the product's maximum. Only strictly greater returns
     * true, so a discount equal to the maximum is allowed.
     */
    public static boolean isDescontoMaximoAtingido(BigDecimal descontoItem, BigDecimal quantidadeItem, Produto p) {
        BigDecimal percentualDesconto = MoneyHelper.calcularPercentualValores(p.getValorUnitarioComercial().multiply(quantidadeItem), descontoItem);
        if (percentualDesconto.compareTo(p.getDescontoMaximo()) > 0) {
            return true;
        }
        return false;
    }

    /**
     * The cells of a product's grid may not hold more than its stock plus the quantity being
     * entered; while removing, no more than the stock it had before.
     */
    public static boolean isEstoqueValidoGradeProduto(Produto produto, BigDecimal quantidadeCompra, boolean remocao) {
        // The base comes from getQuantidadeMinima. Example: base 10 with 5 being bought gives a
        // limit of 15, so a grid total of 16 warns and fails while 15 passes. When removing, or
        // with a null quantity, the base alone is the limit.
        BigDecimal estoque = produto.getQuantidadeMinima();
        if (!remocao && quantidadeCompra != null) {
            estoque = estoque.add(quantidadeCompra);
        }
        if (produto.getQuantidadeTotalItensGrade().compareTo(estoque) > 0) {
            MessageHelper.openWarning("A quantidade informada na grade excede o estoque do produto");
            return false;
        }
        return true;
    }

    public static boolean isPermiteAdicionalCom(Produto produto) {
        // The static service fields used here and below are inherited; a non-empty result from the
        // service means the option is offered.
        return !produtoService.findAllAdicionaisCom(produto).isEmpty();
    }

    public static boolean isPermiteAdicionalSem(Produto produto) {
        return !produtoService.findAllAdicionaisSem(produto).isEmpty();
    }

    public static boolean isPermiteAdicional(Produto produto) {
        return !produtoService.findAllAdicionais(produto).isEmpty();
    }

    public static boolean isPermiteOpcionalCom(Produto produto) {
        // Optionals count if the product has its own or if general ones exist.
        if ((produtoService.findAllOpcionaisCom(produto).isEmpty()) && (adicionalService.findAllOpcionaisCom().isEmpty())) {
            return false;
        }
        return true;
    }

    public static boolean isPermiteOpcional(Produto produto) {
        if ((produtoService.findAllOpcionais(produto).isEmpty()) && (adicionalService.findAllOpcionais().isEmpty())) {
            return false;
        }
        return true;
    }

    public static List<AdicionalProduto> getOpcionaisCom(Produto produto) {
        // Product-specific optionals come first, then general ones not already present.
        return mesclarListasOpcionais(adicionalService.findAllOpcionaisCom(), produtoService.findAllOpcionaisCom(produto));
    }

    public static List<AdicionalProduto> getOpcionaisSem(Produto produto) {
        return mesclarListasOpcionais(adicionalService.findAllOpcionaisSem(), produtoService.findAllOpcionaisSem(produto));
    }

    public static List<AdicionalProduto> getOpcionais(Produto produto) {
        return mesclarListasOpcionais(adicionalService.findAllOpcionais(), produtoService.findAllOpcionais(produto));
    }

    /**
     * Appends each element of lista that resposta does not contain (by equals) and returns
     * resposta itself, so the list from the product query is changed in place. Duplicates within
     * lista are added only once, since contains sees earlier additions.
     */
    private static List<AdicionalProduto> mesclarListasOpcionais(List<AdicionalProduto> lista, List<AdicionalProduto> resposta) {
        for (AdicionalProduto adicional : lista) {
            if (!resposta.contains(adicional)) {
                resposta.add(adicional);
            }
        }
        return resposta;
    }

    /**
     * Sounds the system beep through AWT; the callers use it just before showing a warning or
     * error.
     */
    public static void beepMensagem() {
        Toolkit tk = Toolkit.getDefaultToolkit();
        tk.beep();
    }
}
