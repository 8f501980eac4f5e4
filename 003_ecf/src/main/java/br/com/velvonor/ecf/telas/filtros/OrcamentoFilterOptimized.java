package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;

import org.eclipse.jface.viewers.Viewer;

/**
 * Filter for budget rows given as Object arrays; the total is tested first, then client, proposal
 * type, status, number and note.
 */
public class OrcamentoFilterOptimized extends VelvonorFilter {

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {

        if (verificarNull())
            return true;

        Object[] orc = ((Object[]) element);

        // FILTRA POR VALOR TOTAL
        if (orc[7] != null) {
            // Literal dots (thousand separators) are dropped from the search; ".*" wildcards are kept.
            if (orc[7].toString().replace(".", ",").matches(searchString.replaceAll("\\.(?!\\*)", "")))
                return true;
        }

        // FILTRA POR CLIENTE
        if (orc[5] != null && !orc[5].toString().isEmpty()) {
            // Client name and search are both normalized so accents do not block a match.
            if (FormatterHelper.normalizarString(orc[5].toString().toLowerCase()).matches(FormatterHelper.normalizarString(searchString)))
                return true;
        }

        // FILTRA PELO TIPO PROPOSTA
        if (orc[6] != null) {
            if (orc[6].toString().toLowerCase().matches(searchString))
                return true;
        }

        // FILTRA PELO STATUS ORCAMENTO
        if (orc[3] != null) {
            if (orc[3].toString().toLowerCase().matches(searchString))
                return true;
        }

        // FILTRA POR NUMERO DO ORCAMENTO
        if (orc[1] != null) {
            if (orc[1].toString().toLowerCase().matches(searchString))
                return true;
        }

        // FILTRA POR OBS
        if (orc[8] != null && !orc[8].toString().isEmpty()) {
            if (FormatterHelper.normalizarString(orc[8].toString().toLowerCase()).matches(FormatterHelper.normalizarString(searchString)))
                return true;
        }

        return false;

    }
}
