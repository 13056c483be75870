# Stand-in for the Eternus storage system: eternusPerfDataProcessor.pl IP moves the gathered samples of the PerfRaw
# folder into a new <yyyyMMddHHmm>.DONE folder in the probe's performance folder.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use EternusDevice;
use File::Path qw(make_path);

my ($ip) = @ARGV;
EternusDevice::answering_device($ip);
my $raw = EternusDevice::probe_folder($ip) . '/PerfRaw';
opendir(my $samples, $raw) or exit 0;
my @samples = grep { /\.txt$/ } readdir($samples);
closedir($samples);
exit 0 unless @samples;
my $folder = EternusDevice::probe_folder($ip) . '/' . (EternusDevice::settings()->{PerfFolderName} // 'Performance')
	. '/' . EternusDevice::time_stamp('%Y%m%d%H%M');
make_path($folder);
rename("$raw/$_", "$folder/$_") or die "$raw/$_: $!\n" for @samples;
rename($folder, "$folder.DONE") or die "$folder: $!\n";
