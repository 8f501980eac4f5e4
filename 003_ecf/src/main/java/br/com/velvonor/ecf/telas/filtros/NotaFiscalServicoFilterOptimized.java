/*
 * Decides whether one row stays visible in a JFace viewer by testing its columns against
 * searchString as a regular expression. The row arrives as an Object[] and positions 1 to 9 are
 * read by fixed index. Each non-null column is turned to text, and the first whole-string match
 * accepts the row. When verificarNull() returns true every row passes; otherwise a null
 * searchString rejects every row.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.emissornfse.shared.enums.StatusNFSeRpsEnum;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.Viewer;

public class NotaFiscalServicoFilterOptimized extends VelvonorFilter {

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {

        if (verificarNull())
            return true;

        Object[] nota = ((Object[]) element);

        if (searchString != null) {

            // NUMERO
            if (nota[1] != null) {
                // String.matches needs the whole text to match, so a partial search must carry its
                // own wildcards: ".*12.*" hits "1234", but "12" alone does not.
                if (nota[1].toString().toLowerCase().matches(searchString))
                    return true;
            }

            // NUMERO NFSE
            if (nota[2] != null) {
                if (nota[2].toString().toLowerCase().matches(searchString))
                    return true;
            }

            // COD. VERIFICACAO
            if (nota[3] != null) {
                if (nota[3].toString().toLowerCase().matches(searchString))
                    return true;
            }

            // EMISSAO
            try {
                if (nota[4] != null) {
                    DateFormat df = DateFormat.getDateInstance();
                    // Column 4 is read as yyyy-MM-dd text and reprinted in the default locale's
                    // date style before matching. Text that does not parse throws ParseException,
                    // which rejects the row without testing status, client or the value columns.
                    if (df.format(new SimpleDateFormat("yyyy-MM-dd").parse(nota[4].toString())).toString().matches(searchString))
                        return true;
                }
            } catch (ParseException e) {
                return false;
            }

            // STATUS
            if (nota[5] != null) {
                // Column 5 holds a constant name of StatusNFSeRpsEnum. Its lower-cased description
                // is what gets matched, and a name with no constant throws
                // IllegalArgumentException.
                if (StatusNFSeRpsEnum.valueOf(nota[5].toString()).getDescricao().toLowerCase().matches(searchString))
                    return true;
            }

            // CLIENTE
            if (nota[6] != null && !nota[6].toString().isEmpty()) {
                if (FormatterHelper.normalizarString(nota[6].toString().toLowerCase()).matches(FormatterHelper.normalizarString(searchString)))
                    return true;
            }

            // VALOR SERVICOS
            if (nota[7] != null) {
                if (nota[7].toString().replace(".", ",").matches(searchString))
                    return true;
            }
            // VALOR LIQUIDO
            if (nota[8] != null) {
                if (nota[8].toString().replace(".", ",").matches(searchString))
                    return true;
            }
            // DESCONTO
            if (nota[9] != null) {
                if (nota[9].toString().replace(".", ",").matches(searchString))
                    return true;
            }

        }
        return false;

    }
}
