package dev.belvovik.eunomia.ui.locations

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.belvovik.eunomia.R

/**
 * The casts to Function2 and Function3 cannot be checked at runtime because of generic erasure, so
 * the warning is silenced for the whole object.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$LocationsScreenKt` {
    /**
     * Function2 over Composer and Int is the shape of a composable with no parameters and no
     * receiver.
     */
    private var lambdaInstance1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -289955046,
        false,
        `ComposableSingletons$LocationsScreenKt$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    // Back arrow icon of the top bar
    private var lambdaInstance2: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.task_edit_back)
        )
    }

    // Add icon for creating a location
    private var lambdaInstance3: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Add,
            contentDescription = stringResource(R.string.locations_add)
        )
    }

    // Placeholder row shown when a section has no tasks
    private var lambdaInstance4: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.locations_section_no_tasks),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    // Refresh icon for the current location
    private var lambdaInstance5: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Refresh,
            contentDescription = stringResource(R.string.locations_here_refresh)
        )
    }

    /**
     * The wrapped class numbers do not follow the property numbers. This one wraps class 10, and
     * lambdaInstance10 wraps class 2, so match a property to its content by the class named inside
     * it.
     */
    private var lambdaInstance6: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1742034471,
        false,
        `ComposableSingletons$LocationsScreenKt$10`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Like the RowScope lambdas around it, this one must be invoked where a RowScope receiver is
     * available.
     */
    private var lambdaInstance7: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1327753956,
        false,
        `ComposableSingletons$LocationsScreenKt$11`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    private var lambdaInstance8: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1997778609,
        false,
        `ComposableSingletons$LocationsScreenKt$12`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    private var lambdaInstance9: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        439716419,
        false,
        `ComposableSingletons$LocationsScreenKt$13`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    private var lambdaInstance10: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        657066949,
        false,
        `ComposableSingletons$LocationsScreenKt$2`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    private var lambdaInstance11: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1004791616,
        false,
        `ComposableSingletons$LocationsScreenKt$3`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * This one takes no receiver, unlike the RowScope lambdas just above it.
     */
    private var lambdaInstance12: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1392878963,
        false,
        `ComposableSingletons$LocationsScreenKt$4`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    // Edit icon of a location entry
    private var lambdaInstance13: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Edit,
            contentDescription = stringResource(R.string.locations_edit_location)
        )
    }

    /**
     * The getters expose the private vars read-only. lambda_N always returns lambdaInstanceN with
     * the same number.
     */
    internal val lambda_1: Function2<Composer, Int, Unit>
        get() = lambdaInstance1

    internal val lambda_10: Function3<RowScope, Composer, Int, Unit>
        get() = lambdaInstance10

    internal val lambda_11: Function3<RowScope, Composer, Int, Unit>
        get() = lambdaInstance11

    internal val lambda_12: Function2<Composer, Int, Unit>
        get() = lambdaInstance12

    internal val lambda_13: @Composable () -> Unit
        get() = lambdaInstance13

    internal val lambda_2: @Composable () -> Unit
        get() = lambdaInstance2

    internal val lambda_3: @Composable () -> Unit
        get() = lambdaInstance3

    /**
     * This lambda has a LazyItemScope receiver, so it can only be passed as item content of a lazy
     * list.
     */
    internal val lambda_4: @Composable LazyItemScope.() -> Unit
        get() = lambdaInstance4

    internal val lambda_5: @Composable () -> Unit
        get() = lambdaInstance5

    internal val lambda_6: Function3<RowScope, Composer, Int, Unit>
        get() = lambdaInstance6

    internal val lambda_7: Function3<RowScope, Composer, Int, Unit>
        get() = lambdaInstance7

    internal val lambda_8: Function3<RowScope, Composer, Int, Unit>
        get() = lambdaInstance8

    internal val lambda_9: Function3<RowScope, Composer, Int, Unit>
        get() = lambdaInstance9
}
