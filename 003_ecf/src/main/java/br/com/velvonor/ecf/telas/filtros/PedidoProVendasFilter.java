/*
 * Filters PedidoProVendas objects for a JFace viewer. An object is accepted when the client name
 * or document (both lower-cased), the order number, or the total formatted by
 * FormatterHelper.formatarValorMonetario fully matches searchString as a regular expression.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.proVendas.pedido.PedidoProVendas;

import org.eclipse.jface.viewers.Viewer;

public class PedidoProVendasFilter extends VelvonorFilter {

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {

        if (verificarNull())
            return true;

        // The client, its name and the order number are read without null checks, while a null
        // document or total is skipped.
        PedidoProVendas pedido = (PedidoProVendas) element;

        // FILTRA POR NOME DO CLIENTE
        if (pedido.getCliente().getNome().toLowerCase().matches(searchString))
            return true;

        // FILTRA POR DID CLIENTE
        if (pedido.getCliente().getCpf_cnpj() != null && pedido.getCliente().getCpf_cnpj().toLowerCase().matches(searchString))
            return true;

        // FILTRA PELO NUMERO DO PEDIDO
        if (pedido.getNumero().toString().matches(searchString))
            return true;

        // FILTRA PELO VALOR TOTAL
        if (pedido.getValor_total() != null && FormatterHelper.formatarValorMonetario(pedido.getValor_total().toString()).matches(searchString))
            return true;

        return false;
    }

}
