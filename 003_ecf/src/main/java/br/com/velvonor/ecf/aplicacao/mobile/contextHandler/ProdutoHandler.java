/*
 * Serves products as a JSON array: either one product chosen by an id suffix on the URI, or all
 * products returned by findAllComercial. After refreshing the list, it walks each product. A
 * product without its own add-ons only gets its department's add-ons sorted. A product with
 * add-ons has the add-on entities of its department and of its own list refreshed, then its own
 * list sorted. Each sort follows the order setting of its owner, product or department, and the
 * result is serialized by MobileHelper and written as UTF-8 with status 200.
 */
package br.com.velvonor.ecf.aplicacao.mobile.contextHandler;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.mobile.MobileHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoControle;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.OrdenacaoColunasEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import com.google.common.collect.Lists;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class ProdutoHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange http) throws IOException {
        boolean consultarSubDepartamento = false;
        String uri = http.getRequestURI().toString();
        // Havendo um id após o prefixo da rota, consulta apenas esse produto
        if (uri.length() > 8) {
            consultarSubDepartamento = true;
            uri = uri.substring(9, uri.length());
        }
        ProdutoService produtoService = new ProdutoService();
        List<Produto> produtos = Lists.newArrayList();
        if (consultarSubDepartamento) {
            Produto produto = produtoService.find(Long.parseLong(uri));
            if (produto == null) {
                // An unknown id ends the exchange with an IOException before any header is sent.
                throw new IOException();
            }
            produtos.add(produto);
        } else {
            produtos = produtoService.findAllComercial();
        }
        EntityManagerHelper.refresh(produtos);
        for (Produto produto : produtos) {
            // Products without their own add-ons skip the refresh and sort below. Their department
            // list is sorted only when the department is present and flags add-ons.
            if (!produto.isTemAdicional()) {
                if (produto.getDepartamento() != null && produto.getDepartamento().isTemAdicional()) {
                    ordenandoAdicionaisDepartamento(produto);
                }
                continue;
            }
            // Each add-on referenced by the department controls is refreshed, but the department
            // list is not re-sorted on this path.
            if (produto.getDepartamento() != null && produto.getDepartamento().isTemAdicional()) {
                for (AdicionalProdutoControle adc : produto.getDepartamento().getAdicionais()) {
                    EntityManagerHelper.refresh(adc.getAdicional());
                }
            }
            if (produto.getAdicionais() != null && produto.isTemAdicional()) {
                for (AdicionalProdutoControle adc : produto.getAdicionais()) {
                    EntityManagerHelper.refresh(adc.getAdicional());
                }
            }
            System.out.println(produto.getDescricao());
            List<AdicionalProdutoControle> adicionais = produto.getAdicionais();
            // Collections.sort is stable, so when the product order is none of the four listed
            // values, the comparator returns 0 and the list keeps its loaded order. Here the code
            // orders compare add-on ids.
            Collections.sort(adicionais, (AdicionalProdutoControle a1, AdicionalProdutoControle a2) -> {
                if (produto.getOrdenarAdicionais().equals(OrdenacaoColunasEnum.CODIGO_CRESCENTE)) {
                    return a1.getAdicional().getId().compareTo(a2.getAdicional().getId());
                } else if (produto.getOrdenarAdicionais().equals(OrdenacaoColunasEnum.CODIGO_DECRESCENTE)) {
                    return a2.getAdicional().getId().compareTo(a1.getAdicional().getId());
                } else if (produto.getOrdenarAdicionais().equals(OrdenacaoColunasEnum.DESCRICAO_CRESCENTE)) {
                    return a1.getAdicional().getDescricao().compareTo(a2.getAdicional().getDescricao());
                } else if (produto.getOrdenarAdicionais().equals(OrdenacaoColunasEnum.DESCRICAO_DECRESCENTE)) {
                    return a2.getAdicional().getDescricao().compareTo(a1.getAdicional().getDescricao());
                } else {
                    return 0;
                }
            });
            // The sorted list is set back on the product, which is the object that gets
            // serialized.
            produto.setAdicionais(adicionais);
        }
        String response = "";
        Headers headersResponse = http.getResponseHeaders();
        headersResponse.set("Content-Type", "application/json;charset=UTF-8");
        response = MobileHelper.objectToJson(produtos);
        // A length of 0 makes the server send the body chunked.
        http.sendResponseHeaders(200, 0);
        try (OutputStreamWriter os = new OutputStreamWriter(http.getResponseBody(), StandardCharsets.UTF_8)) {
            os.write(response);
        } catch (Exception e) {
            Logger.getLogger(getClass()).error(e);
        }
    }

    /**
     * Sorts a copy of the department add-on list by the department order setting and replaces the
     * department list with it. Unlike the product sort, the code orders compare getCodigo values
     * rather than ids, and any other setting leaves the loaded order because the sort is stable.
     */
    private void ordenandoAdicionaisDepartamento(Produto produto) {
        System.out.println(produto.getDepartamento().getDescricao());
        // Copying into a new ArrayList keeps the sort off the department's original collection
        // until setAdicionais swaps the copy in.
        List<AdicionalProdutoControle> adicionais = Lists.newArrayList(produto.getDepartamento().getAdicionais());
        Collections.sort(adicionais, (AdicionalProdutoControle a1, AdicionalProdutoControle a2) -> {
            if (produto.getDepartamento().getOrdenarAdicionais().equals(OrdenacaoColunasEnum.CODIGO_CRESCENTE)) {
                return a1.getAdicional().getCodigo().compareTo(a2.getAdicional().getCodigo());
            } else if (produto.getDepartamento().getOrdenarAdicionais().equals(OrdenacaoColunasEnum.CODIGO_DECRESCENTE)) {
                return a2.getAdicional().getCodigo().compareTo(a1.getAdicional().getCodigo());
            } else if (produto.getDepartamento().getOrdenarAdicionais().equals(OrdenacaoColunasEnum.DESCRICAO_CRESCENTE)) {
                return a1.getAdicional().getDescricao().compareTo(a2.getAdicional().getDescricao());
            } else if (produto.getDepartamento().getOrdenarAdicionais().equals(OrdenacaoColunasEnum.DESCRICAO_DECRESCENTE)) {
                return a2.getAdicional().getDescricao().compareTo(a1.getAdicional().getDescricao());
            } else {
                return 0;
            }
        });
        produto.getDepartamento().setAdicionais(adicionais);
    }
}
