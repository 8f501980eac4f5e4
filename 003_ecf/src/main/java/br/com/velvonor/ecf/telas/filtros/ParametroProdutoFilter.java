/*
 * Filters ParametroProduto entries for a JFace viewer. An entry is accepted when its product
 * description, the ICMS rate's text or the product's internal code, each lower-cased, fully
 * matches searchString as a regular expression.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;

import org.eclipse.jface.viewers.Viewer;

public class ParametroProdutoFilter extends VelvonorFilter {

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {

        if (verificarNull())
            return true;

        ParametroProduto param = (ParametroProduto) element;

        // DESC. PRODUTO
        if (param.getProduto().getDescricao().toLowerCase().matches(searchString))
            return true;

        // ALIQ ICMS
        if (param.getAliquotaIcms().toString().toLowerCase().matches(searchString))
            return true;

        // The internal code is tested last, so it only decides entries whose description and rate
        // did not match.
        if (param.getProduto().getCodigoInterno().toLowerCase().matches(searchString))
            return true;

        return false;
    }
}
