/*
 * Saves one restaurant bill sent by POST as a single JSON line. It rebuilds the bill and fills in
 * the default service fee, the client, each item's status and dates, and the links to a table and
 * a consumption card. If the table or card check flags them as in use, or the save throws, the
 * reply is 400; otherwise it is 200. Either way the body is empty. After the reply, a successful
 * save reloads the bill, works out which add-ons are new and prints the order receipt, with a
 * panel password when the company enables it. Other methods get 404.
 */
package br.com.velvonor.ecf.aplicacao.mobile.contextHandler;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.mobile.MobileHelper;
import br.com.velvonor.ecf.aplicacao.services.CartaoConsumoService;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ContaGourmetService;
import br.com.velvonor.ecf.aplicacao.services.MesaService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.SenhaPainelService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoImpressaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.AdicionalItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusItemContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import com.google.common.collect.Lists;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class SalvarcontaHandler implements HttpHandler {

    private Logger log = Logger.getLogger(this.getClass());

    @Override
    public void handle(HttpExchange http) throws IOException {
        // Items the receipt prints, computed from the request state before saving and used only
        // after the response is sent.
        List<ItemContaGourmet> produtosAdicionados = Lists.newArrayList();
        // Add-ons that arrived with an id, so they already existed; after the save, any add-on not
        // in this list counts as new on the receipt.
        List<AdicionalItemContaGourmet> listaAdicionaisSalvos = Lists.newArrayList();
        ContaGourmet cg = new ContaGourmet();
        ContaGourmetService contaGourmetService = new ContaGourmetService();
        String response = "";
        int statusCode = HttpURLConnection.HTTP_OK;
        boolean isMesaEmUso = false;
        boolean isCartaoEmUso = false;
        if (http.getRequestMethod().equals("POST")) {
            String query;
            InputStreamReader fluxoEntrada = new InputStreamReader(http.getRequestBody(), StandardCharsets.UTF_8);
            BufferedReader leitor = new BufferedReader(fluxoEntrada);
            // Only the first line of the body is read, so the whole JSON must come on one line.
            query = leitor.readLine();
            if (query.contains("[Circular]")) {
                // Quoted "[Circular]" markers become JSON null, so those fields deserialize as
                // null rather than as that string.
                query = query.replace("\"[Circular]\"", "null");
            }
            try {
                // If reflection fails, the error is only logged and cg stays the empty
                // ContaGourmet built above.
                cg = (ContaGourmet) MobileHelper.jsonToObject(query, ContaGourmet.class);
                EntityManagerHelper.refresh(cg);
            } catch (InstantiationException | IllegalAccessException e) {
                log.error(e);
            }

            //Se não há taxa de serviço na conta, mas o parâmetro está configurado, utiliza a taxa padrão.
            if (PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas() != null && (cg.getTaxaServico() == null || cg.getTaxaServico().compareTo(BigDecimal.ZERO) == 0)) {
                cg.setTaxaServico(PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas());
            }
            //seta o cliente
            if (cg.getClienteId() != null) {
                ClienteFornecedor cliente = new ClienteFornecedorService().find(cg.getClienteId());
                cg.setCliente(cliente);
            }

            // Each item gets its back-reference to the bill before any per-item work.
            for (ItemContaGourmet item : cg.getProdutos()) {
                item.setContaGourmet(cg);
                // Calcula a taxa de serviço para o item
                if (cg.getTaxaServico() != null) {
                    BigDecimal valorTaxaServico = cg.getTaxaServico();
                    BigDecimal valorItem = item.getValorUnitario().multiply(item.getQuantidade());
                    // The fee is a percentage of the item total: fee 10, unit 25.00 and quantity 2
                    // give 10 × 50.00 / 100 = 5.00. Dividing by 100 always terminates, so the
                    // exact divide cannot throw.
                    valorTaxaServico = (valorTaxaServico.multiply(valorItem)).divide(BigDecimal.valueOf(100));
                    item.setValorTaxaServico(valorTaxaServico);
                }

                // SE for novo item
                if (item.getId() == null) {
                    // A new item's product is loaded from the database to read its default kitchen
                    // status.
                    Produto prod = new ProdutoService().find(item.getProduto().getId());

                    //Atualizando o status do item
                    StatusItemContaGourmetEnum status = prod.getStatusGourmet() != null ? prod.getStatusGourmet() : StatusItemContaGourmetEnum.ENTREGUE;
                    item.setDataInclusao(new Date());
                    // Seta a data de entrega
                    if (StatusItemContaGourmetEnum.ENTREGUE.equals(item.getStatus() != null ? item.getStatus() : status)) {
                        // The delivery date is set only when the effective status is ENTREGUE.
                        // That status is the one sent in the request, else the product default,
                        // else ENTREGUE.
                        item.setDataEntrega(new Date());
                    }
                    // A status sent in the request wins over the product default.
                    item.setStatus(item.getStatus() != null ? item.getStatus() : status);
                } else {
                    // Se a observação for vazia (sem caracteres), seta null
                    if (StringUtils.isEmpty(item.getObservacao())) {
                        item.setObservacao(null);
                    }
                }

                // This needs every item to have a status here; new items got one above, so
                // existing items must arrive with one.
                if (item.getStatus().equals(StatusItemContaGourmetEnum.ESTORNADO)) {
                    // Reversed items get a reversal date and skip add-on linking and the discount
                    // update.
                    item.setDataEstorno(new Date());
                } else {
                    // Para cada adicional, configura a FK para o item principal
                    if (item.getAdicionais() != null && !item.getAdicionais().isEmpty()) {
                        for (AdicionalItemContaGourmet adicional : item.getAdicionais()) {
                            adicional.setItemContaGourmet(item);

                            if (adicional.getId() != null) {
                                // Only add-ons that already have ids are recorded, for the
                                // new-add-on diff after saving.
                                listaAdicionaisSalvos.add(adicional);
                            }
                        }
                    }

                    // Atualiza os descontos do item com base nos itens da conta
                    ProdutoHelper.atualizarDescontos(item, cg.getProdutos());
                }

            }

            // Configura a relação bidirecional mesa -> conta gourmet
            if (cg.getMesa() != null) {
                // The table is read from the database so its current bill links can be compared
                // with this request.
                Mesa mesaBanco = new MesaService().find(cg.getMesa().getId());
                if (mesaBanco != null) {
                    if (mesaBanco.getContaGourmet() != null && !mesaBanco.getContaGourmet().equals(cg) && (mesaBanco.getContaGourmetPendente() != null && !mesaBanco.getContaGourmetPendente().equals(cg.getMesa().getContaGourmetPendente()))) {
                        // The table counts as in use only if its stored bill differs from this one
                        // and its stored pending bill is set and differs from the pending bill
                        // sent in the request.
                        isMesaEmUso = true;
                    }

                    if (!cg.equals(mesaBanco.getContaGourmet())) {
                        if (mesaBanco.getContaGourmet() != null) {
                            // When the table is not yet on this bill, its current bill moves to
                            // pending and this bill becomes current.
                            mesaBanco.setContaGourmetPendente(mesaBanco.getContaGourmet());
                        }
                        mesaBanco.setContaGourmet(cg);
                        if (mesaBanco.getContaGourmetPendente() != null) {
                            // Any pending bill, whether it existed before or was just moved, is
                            // set to await payment.
                            mesaBanco.getContaGourmetPendente().setStatus(StatusContaGourmetEnum.AGUARDANDO_PAGAMENTO);
                        }
                        // The bill then points at the table instance loaded from the database.
                        cg.setMesa(mesaBanco);
                    }
                }

            }

            // Configura a relação bidirecional cartaoConsumo -> conta conta gourmet
            if (cg.getCartaoConsumo() != null) {
                cg.getCartaoConsumo().setContaGourmet(cg);

                CartaoConsumo cartaoBanco = new CartaoConsumoService().find(cg.getCartaoConsumo().getId());
                if (cartaoBanco != null && cartaoBanco.getContaGourmet() != null) {
                    if (!cartaoBanco.getContaGourmet().equals(cg)) {
                        // The card is in use when its stored bill is a different one.
                        isCartaoEmUso = true;
                    }
                }
            }
            if (cg.getUsuario() != null) {
                // The waiter is the employee linked to the login named in the request.
                Usuario user = new UsuarioService().findLogin(cg.getUsuario().getUsuario());
                if (user.getFuncionario() != null) {
                    cg.setGarcom(user.getFuncionario());
                }
            }

            // Atualiza os valores da conta
            cg.atualizarValoresConta();
            // Printable items are taken before saving, while the bill still holds the request
            // state.
            produtosAdicionados = GrupoImpressaoViewModel.getItensParaImpressaoPedido(cg);
            try {
                if (isMesaEmUso || isCartaoEmUso) {
                    // In-use conflicts and save failures share this catch, so both give 400 and
                    // the message is dropped.
                    throw new Exception("Mesa ou cartão selecionados em uso.");
                }
                contaGourmetService.salvar(cg);
                statusCode = HttpURLConnection.HTTP_OK;
                log.info("Salvou com sucesso");

            } catch (Exception e) {
                statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
            }

            Headers headersResponse = http.getResponseHeaders();
            headersResponse.set("Content-Type", "text/html; charset=utf-8");
            // A length of 0 makes the body chunked.
            http.sendResponseHeaders(statusCode, 0);
        } else {
            http.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, 0);
        }
        // The body is always empty; writing and closing it ends the exchange, so the client gets
        // its reply before printing starts.
        sendResponse(http, response);
        if (statusCode != HttpURLConnection.HTTP_OK) {
            // Failed saves print nothing.
            return;
        }
        // The bill is reloaded after saving so the add-ons carry their database ids for the diff
        // below.
        cg = contaGourmetService.find(cg.getId());

        List<AdicionalItemContaGourmet> listaNovosAdicionais = Lists.newArrayList();
        // New add-ons are those whose equals matches nothing in listaAdicionaisSalvos.
        cg.getProdutos().stream().forEach((itemConta) -> itemConta.getAdicionais().stream().filter((adicional) -> (!listaAdicionaisSalvos.contains(adicional))).forEach((adicional) -> {
            listaNovosAdicionais.add(adicional);
        }));

        SenhaPainelService serviceSenhaPainel = new SenhaPainelService();

        try {
            // If reading the gourmet parameters throws, the error is logged and no receipt is
            // printed.
            if (EmpresaHelper.getParametrosGourmetEmpresaLogada().isUtilizarSenhaPainel()) {
                Integer senha = serviceSenhaPainel.gerarSenha(null, null, cg);
                GrupoImpressaoViewModel.imprimirComprovanteGourmet(produtosAdicionados, cg, true, listaNovosAdicionais, true, senha);
            } else {
                GrupoImpressaoViewModel.imprimirComprovanteGourmet(produtosAdicionados, cg, true, listaNovosAdicionais, true, null);
            }

        } catch (ParametrosGourmetException e) {
            log.error(e);
        }
    }

    /**
     * Writes the text as UTF-8 and closes the body, which ends the exchange; errors are only
     * logged.
     */
    private void sendResponse(HttpExchange http, String response) {
        try (OutputStreamWriter saida = new OutputStreamWriter(http.getResponseBody(), StandardCharsets.UTF_8)) {
            saida.write(response);
        } catch (Exception e) {
            Logger.getLogger(getClass()).error(e);
        }

    }
}
