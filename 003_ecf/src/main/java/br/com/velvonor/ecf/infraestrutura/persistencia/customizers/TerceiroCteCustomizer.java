/*
 * Turns deletes of cte.terceiro rows into a logical delete: EclipseLink runs an UPDATE that sets
 * ativo to false for the row's id, so the row is never removed.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.customizers;

import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;

public class TerceiroCteCustomizer implements DescriptorCustomizer
{
    @Override
    public void customize(ClassDescriptor descriptor) 
    {
        // Exclusão lógica: o registro é apenas desativado
        descriptor.getQueryManager().setDeleteSQLString("update cte.terceiro set ativo = false where id = #ID");
    }
}
